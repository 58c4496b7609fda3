package imageloader;

import android.graphics.Bitmap;

/**
 * Hears how one image load ends.
 */
public interface ImageLoadListener {
    void onComplete(Bitmap loadedImage);

    void onStarted();

    void onCancelled();

    void onFailed();
}
