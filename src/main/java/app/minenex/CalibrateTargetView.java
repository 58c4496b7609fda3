/*
 * Floating calibration target, sized from a screen rectangle and then moved so its container is
 * centred on a new rectangle. The constructor scales the inner target to 120% of the rect, makes
 * it square when rotated and records a vertical offset. setPos uses the container's measured size,
 * the rotated insets and that offset to place the window, then keeps the rect for getPosition.
 */
package app.minenex;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;

public final class CalibrateTargetView extends RelativeLayout {
    public Rect position;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams windowParams;
    public final View container;
    public PointF offset;

    public CalibrateTargetView(Context ctx, Rect pos, boolean rotated, WindowManager wm, WindowManager.LayoutParams pp) {
        super(ctx);
        this.windowManager = wm;
        this.windowParams = pp;
        LayoutInflater.from(ctx).inflate(R.layout.floatview_calibrate_accessory_target, this);
        final View target = findViewById(R.id.target);
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) target.getLayoutParams();
        lp.width = (int) (pos.width() * 1.2f);
        // When rotated, the height copies the scaled width and the offset holds half the extra
        // height. For a 100x50 rect, both sides become 120, so offset y is (120 - 60) / 2 = 30.
        if (rotated) {
            lp.height = lp.width;
            this.offset = new PointF(0, (lp.height - pos.height() * 1.2f) / 2);
        } else {
            lp.height = (int) (pos.height() * 1.2f);
            this.offset = new PointF(0, 0);
        }
        target.setLayoutParams(lp);
        this.container = findViewById(R.id.container);
        this.position = pos;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final Rect getPosition() {
        return this.position;
    }

    public final void setPos(Rect pos) {
        final Rect rotatedInsets = Device.getRotatedInsets();
        final int w = pos.centerX(), h = pos.centerY();
        // The container's size comes from layout, so before the view is measured it is zero and
        // the window's top-left lands on the rect's centre instead of centring the container.
        this.windowParams.x = (int) (w - this.container.getWidth() / 2f - rotatedInsets.left + this.offset.x);
        this.windowParams.y = (int) (h - this.container.getHeight() / 2f - rotatedInsets.top + this.offset.y);
        this.windowManager.updateViewLayout(this, this.windowParams);
        this.position = pos;
    }
}
