package imagedownload;

import android.content.Context;

/**
 * Fetches images from http(s), files, content and assets.
 */
public class ImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {
    public ImageDownloader(Context context) {
        super(context);
    }
}
