/*
 * Floating crosshair overlay. It inflates its layout, styles the crosshair from stored preferences
 * and reports a fixed square size for the window that hosts it.
 */
package app.minenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixvivel.game.R;
import com.ixvivel.game.device.CrossHairsView;
import com.ixvivel.game.util.GameSettings;

public final class CrosshairsFloatView extends LinearLayout {
    public final int maxSize;

    public CrosshairsFloatView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_crosshairs, this);
        final CrossHairsView crosshairsView = findViewById(R.id.crosshairs);
        final GameSettings gc = GameSettings.getInstance();
        // Missing preferences fall back to style 0, size 4.0 and colour -1, which as an ARGB int
        // is opaque white.
        crosshairsView.setCrosshair(gc.preferences.getInt("crosshairs_style", 0), gc.preferences.getFloat("crosshairs_size", 4.0f), gc.preferences.getInt("crosshairs_color", -1));
        // getViewWidth and getViewHeight both return this one dimension, so the overlay window is
        // always a square of the largest crosshair size.
        this.maxSize = context.getResources().getDimensionPixelOffset(R.dimen.crosshairs_max_size);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final int getViewWidth() {
        return this.maxSize;
    }

    public final int getViewHeight() {
        return this.maxSize;
    }
}
