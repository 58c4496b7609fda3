package memorycache;

/**
 * The image loader's memory cache: the least recently used bitmaps go first.
 */
public class LruMemoryCache extends com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache {
    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }
}
