package imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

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

    public final void displayImage(String url, ImageAware target, ImageDisplayOptions options, final ImageLoadListener listener) {
        engine.loader.displayImage(url, target, options.options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onStarted();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onFailed();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onComplete(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onCancelled();
            }
        });
    }
}
