package unlimitedcache;

import java.io.File;

import diskcache.DiskCache;
import filename.HashFileNameGenerator;

/**
 * A disk cache with no limit.
 */
public class UnlimitedDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache implements DiskCache {
    public UnlimitedDiskCache(File cacheDir, File reserveCacheDir, HashFileNameGenerator fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }
}
