package imageloader;

import android.content.Context;
import android.content.res.Resources;

import java.util.concurrent.Executor;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image loader's configuration; the application fills the builder's empty fields.
 */
public final class ImageLoaderConfig {
    public static final class Builder {
        public final Context context;
        public LruMemoryCache memoryCache = null;
        public int memoryCacheSize = 0;
        public DiskCache diskCache = null;
        public long diskCacheSize = 0;
        public int diskCacheFileCount = 0;
        public HashCodeFileNameGenerator fileNameGenerator = null;
        public Executor taskExecutor = null;
        public boolean customExecutor = false;
        public Executor taskExecutorForCachedImages = null;
        public boolean customExecutorForCachedImages = false;
        public BaseImageDownloader imageDownloader = null;
        public BaseImageDecoder imageDecoder = null;
        public ImageDisplayOptions defaultDisplayImageOptions = null;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }
    }

    public final ImageLoaderConfiguration configuration;
    public final Resources resources;
    public final ImageDisplayOptions defaultDisplayOptions;

    public ImageLoaderConfig(Builder builder) {
        resources = builder.context.getResources();
        defaultDisplayOptions = builder.defaultDisplayImageOptions;
        configuration = new ImageLoaderConfiguration.Builder(builder.context)
                .taskExecutor(builder.taskExecutor)
                .taskExecutorForCachedImages(builder.taskExecutorForCachedImages)
                .memoryCache(builder.memoryCache)
                .diskCache(builder.diskCache)
                .imageDownloader(builder.imageDownloader)
                .imageDecoder(builder.imageDecoder)
                .defaultDisplayImageOptions(builder.defaultDisplayImageOptions.options)
                .build();
    }
}
