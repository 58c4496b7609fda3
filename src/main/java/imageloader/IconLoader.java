package imageloader;

import android.widget.ImageView;

/**
 * Shows the icons of devices and configs from their URLs.
 */
public final class IconLoader {
    public static IconLoader instance;

    public ImageLoaderConfig configuration;
    public ImageLoaderEngine engine;

    public static IconLoader getInstance() {
        if (instance == null) {
            instance = new IconLoader();
        }
        return instance;
    }

    public final void load(String url, ImageView view) {
        engine.loader.displayImage(url, view);
    }
}
