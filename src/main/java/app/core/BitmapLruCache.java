/*
 * Keeps decoded bitmaps in an LRU cache whose limit counts bytes rather than entries.
 */
package app.core;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(String key, Bitmap bitmap) {
        // Row bytes times rows gives the pixel buffer size; for example, 400 row bytes over 100
        // rows counts 40,000.
        return bitmap.getRowBytes()*bitmap.getHeight();
    }
}
