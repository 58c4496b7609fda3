/*
 * On each new frame, closes every image still waiting in the owner's imageQueue, then queues the
 * latest image from the reader, so the consumer gets a recent frame rather than a backlog.
 */
package app.detect;

import android.media.Image;
import android.media.ImageReader;

import com.ixvivel.game.util.AppUtils;

public final class FrameListener
implements ImageReader.OnImageAvailableListener
{
    public final WeaponDetector owner;
    
    public FrameListener(WeaponDetector owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onImageAvailable(ImageReader reader) {
        Image image;
        //clear images in ImageQueue
        while ((image = owner.imageQueue.poll()) != null) {
            image.close();
        }
        //acquire latest image from ImageReader
        image = reader.acquireLatestImage();
        // acquireLatestImage returns null when no image is pending, and then nothing is queued.
        if (image != null) {
            try {
                owner.imageQueue.put(image);
            } catch (Exception e) {
                AppUtils.logException("put image queue exception", e);
            }
        }
    }
}
