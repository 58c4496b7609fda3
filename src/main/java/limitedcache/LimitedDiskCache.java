package limitedcache;

import java.io.File;
import java.io.IOException;

import diskcache.DiskCache;
import filename.HashFileNameGenerator;

/**
 * A disk cache limited in size and file count; the least recently used files go first.
 */
public class LimitedDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache implements DiskCache {
    public LimitedDiskCache(File cacheDir, File reserveCacheDir, HashFileNameGenerator fileNameGenerator,
                            long cacheMaxSize, int cacheMaxFileCount) throws IOException {
        super(cacheDir, reserveCacheDir, fileNameGenerator, cacheMaxSize, cacheMaxFileCount);
    }
}
