/*
 * Floating reference strip for calibration. It inflates its layout, and once a caller has passed
 * window layout params through setParams, setPos moves and resizes the overlay window so that it
 * sits just under a given screen rectangle.
 */
package app.minenex;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;

public final class CalibrateReferView extends LinearLayout {
    public final WindowManager windowManager;
    /**
     * Set through setParams. setPos dereferences it, so setParams must run before the first
     * setPos.
     */
    public WindowManager.LayoutParams windowParams;

    public CalibrateReferView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_calibrate_accessory_referer, this);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void setParams(WindowManager.LayoutParams windowParams) {
        this.windowParams = windowParams;
    }

    public final void setPos(Rect position) {
        // Window coordinates leave out the rotated insets. A rect with left 300 and a left inset
        // of 80 gives x 220. The strip takes the rect's width, and its top lands on the rect's
        // bottom edge.
        final Rect rotatedInsets = Device.getRotatedInsets();
        this.windowParams.x = position.left - rotatedInsets.left;
        this.windowParams.width = position.width();
        this.windowParams.y = position.bottom - rotatedInsets.top;
        this.windowManager.updateViewLayout(this, this.windowParams);
    }
}
