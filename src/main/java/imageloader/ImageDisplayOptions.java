package imageloader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How an image is shown and whether it is kept in memory and on disk.
 */
public final class ImageDisplayOptions {
    public static final class Builder {
        public boolean cacheInMemory = false;
        public boolean cacheOnDisk = false;
    }

    public final DisplayImageOptions options;

    public ImageDisplayOptions(Builder builder) {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(builder.cacheInMemory)
                .cacheOnDisk(builder.cacheOnDisk)
                .build();
    }
}
