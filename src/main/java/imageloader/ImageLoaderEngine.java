package imageloader;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Runs the image loads with the given configuration.
 */
public final class ImageLoaderEngine {
    public final ImageLoader loader = ImageLoader.getInstance();

    public ImageLoaderEngine(ImageLoaderConfig config) {
        loader.init(config.configuration);
    }
}
