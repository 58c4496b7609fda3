/*
 * Puts remote pictures into ImageViews through three tiers: the in-memory LRU cache, a PNG file
 * per URL under the cache's /pics folder named by the URL's MD5, and a network fetch on the thread
 * pool. A fetched bitmap is shown, cached in memory and written to disk in onPostExecute. The
 * view's tag holds the URL last asked for, so a late result for a reused view is dropped. The
 * shared instance is built on the first getInstance call.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageLoader {
    public BitmapCacheHolder cache;
    public DiskCache diskCache;

    public ImageLoader(BitmapCacheHolder cache, DiskCache diskCache) {
        this.cache = cache;
        this.diskCache = diskCache;
    }

    public static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            BitmapCacheHolder cache = new BitmapCacheHolder();
            // The disk cache is given the same memory cache the loader uses.
            instance = new ImageLoader(cache, new DiskCache(cache));
        }
        return instance;
    }

    /**
     * Shows the image of the url in the view: from the memory cache, else from the file an earlier
     * fetch stored, else fetched by an ImageTask. A null url leaves the view as it is.
     */
    public final void load(ImageView view, String url) {
        if (url == null) {
            return;
        }
        Bitmap bitmap = cache.lruCache.get(url);
        if (bitmap == null) {
            try {
                File file = FileStorage.getInstance().getCacheFile("/pics/" + DiskCache.KeyHasher.md5Hex(url));
                bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            // A hit read from disk is put back into memory, so the next load skips decoding the
            // file.
            cache.lruCache.put(url, bitmap);
            // Setting the tag on a hit too stops an ImageTask still running for an earlier URL
            // from overwriting this picture.
            view.setTag(url);
            view.setImageBitmap(bitmap);
        } else {
            view.setTag(url);
            // The thread pool lets several images fetch in parallel; the arguments are view, URL
            // and background flag, in the order doInBackground casts them, and false means the
            // bitmap becomes the image, not the background.
            new ImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, view, url, false);
        }
    }

    public final class ImageTask  extends AsyncTask<Object, Void, Bitmap> {
        public ImageView imageView;
        public String url;
        public boolean asBackground;

        @Override
        public final void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        @SuppressWarnings("ResultOfMethodCallIgnored")
        public final Bitmap doInBackground(Object[] params) {
            imageView = (ImageView) params[0];
            url = (String) params[1];
            asBackground = (boolean) params[2];


            HttpURLConnection connection = null;
            Bitmap result = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();

                // A connect or read stall of five seconds, an exception or a non-200 status all
                // leave the result null, which onPostExecute ignores.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                connection.connect();

                if(connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                   // decodeStream yields null for data that isn't a decodable image.
                   result = BitmapFactory.decodeStream(connection.getInputStream());
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(connection!=null) {
                    connection.disconnect();
                }
            }
            // The tag records the URL last requested for this view, set on the UI thread by load.
            // onPostExecute drops a bitmap whose URL no longer matches it.
            return result;
        }

        @Override
        public final void onProgressUpdate(Void[] voids) {
            super.onProgressUpdate(voids);
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            String loadedUrl = (String) imageView.getTag();
            if (bitmap != null && url.equals(loadedUrl)) {
                // When asBackground is set, the bitmap becomes the view's background drawable
                // instead of its image content.
                if(asBackground) {
                    imageView.setBackground(new BitmapDrawable(bitmap));
                } else {
                    imageView.setImageBitmap(bitmap);
                }

                // Only a result the view still wants is cached and saved, so a dropped one leaves
                // no trace.
                cache.lruCache.put(url, bitmap);



                try {
                    // This is the same path load reads from, so the next load finds the file
                    // without fetching.
                    File file = FileStorage.getInstance().getCacheFile("/pics/"+ DiskCache.KeyHasher.md5Hex(url));
                    File fileDir = file.getParentFile();
                    // The /pics folder may not exist yet, and opening the file would fail without
                    // it.
                    if(!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // PNG is lossless, so the quality value is ignored, and load can read the
                        // file back with decodeFile.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        // Closing in finally releases the file even when compress throws.
                        out.close();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
