/*
 * Creates one bitmap memory cache whose byte limit is an eighth of the heap's maximum size.
 */
package app.core;

public final class BitmapCacheHolder {
    public BitmapLruCache lruCache;

    public BitmapCacheHolder() {
        lruCache = new BitmapLruCache((int)(Runtime.getRuntime().maxMemory()/8));
    }
}
