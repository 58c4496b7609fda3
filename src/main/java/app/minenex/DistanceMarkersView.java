/*
 * Lays out a column of range marker lines over the game screen and ties mouse hand-move scaling to
 * that view's lifetime. The constructor turns each raw marker value into a pixel offset from the
 * top. The offset is scaled by the screen size, by whether the device is a tablet, and by a
 * per-config adjust factor stored in DbManager. Markers that scale to zero or less are hidden.
 * While the view is attached, InputClient gets the stored hand-move factor for the current config,
 * and it is reset to 1 on detach.
 */
package app.minenex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.GameSettings;

@SuppressLint("ViewConstructor")
public final class DistanceMarkersView extends LinearLayout {

    /**
     * distanceMarkers must hold at least twelve values, one per marker, in the order the lines
     * appear in the layout; markerHeight is in dp.
     */
    public DistanceMarkersView(int markerHeight, Context context, int[] distanceMarkers) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_markers, this);
        Resources resources = context.getResources();
        final RelativeLayout.LayoutParams vlineLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
        // The vertical line's right margin is markerHeight converted from dp to pixels for the
        // current display density.
        vlineLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, markerHeight, resources.getDisplayMetrics());
        final InputClient input = InputClient.getInstance();
        final int defaultWidth = input.screenWidth;
        final int defaultHeight = input.screenHeight;
        // The shorter and longer screen sides are used, so the factor is the same in portrait and
        // landscape.
        final int calibratedWidth = Math.min(defaultWidth, defaultHeight);
        final int calibratedHeight = Math.max(defaultWidth, defaultHeight);
        // The product of the two side ratios against a 1600 by 2560 base. For a 1080 by 2340
        // screen: 1080/1600 = 0.675, times 2340/2560 ≈ 0.914, gives ≈ 0.617.
        final float sizeFactor = calibratedWidth / 1600f * calibratedHeight / 2560f;
        // Phones divide by 0.685, so in the example above the factor becomes ≈ 0.901; tablets keep
        // the raw size factor.
        final float screenFactor = AppUtils.isTablet(context) ? sizeFactor : sizeFactor / 0.685f;
        GameSettings.getInstance();
        String fileName = GameConfig.getInstance().currentName;
        // The stored adjust value is a percentage for the current config name, so 100 leaves the
        // marker spacing unscaled.
        final float adjustFactor = DbManager.getInstance().getMarkerAdjustFactor(fileName) / 100f;
        final float totalFactor = adjustFactor * screenFactor;

        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 200 × 0.901 = 180.2, plus 0.5 gives 180.7, which casts to 180. Negative products
        // truncate toward zero, so a small negative result becomes 0 and the marker is hidden.
        final int height1 = (int)(0.5f + distanceMarkers[0] * totalFactor);
        final View line50 = findViewById(R.id.line50m);
        final View label50 = findViewById(R.id.label50m);
        // A hidden marker is INVISIBLE, not GONE, so it still keeps its place in the
        // RelativeLayout.
        if(height1 <= 0) {
            line50.setVisibility(View.INVISIBLE);
            label50.setVisibility(View.INVISIBLE);
        } else {
            label50.setVisibility(View.VISIBLE);
            line50.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line50.getLayoutParams();
            // The top margin places the line that many pixels below its layout anchor.
            lineLayoutParams.topMargin = height1;
            // The vertical line is re-anchored to each visible marker in turn. Because the markers
            // are processed in order, it ends up bottom-aligned with the last one whose height is
            // positive.
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line50m);
        }

		// The second marker is handled differently from the others on phones.
		final int height2;
        if (AppUtils.isTablet(context)){
			height2 = (int)(0.5f + distanceMarkers[1] * totalFactor);
		} else {
			// Only on phones does this marker get an extra 0.86 scale. With a total factor of
			// 0.901 and a value of 100, it gives 0.5 + 77.5 ≈ 78 pixels instead of 90.
			height2 = (int)(0.5f + distanceMarkers[1] * totalFactor * 0.86d);
		}
		
        final View line75 = findViewById(R.id.line75m);
        final View label75 = findViewById(R.id.label75m);
        if(height2 <= 0) {
            line75.setVisibility(View.INVISIBLE);
            label75.setVisibility(View.INVISIBLE);
        } else {
            label75.setVisibility(View.VISIBLE);
            line75.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line75.getLayoutParams();
            lineLayoutParams.topMargin = height2;
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line75m);
        }

        // From here on, each marker follows the same rounding, hide and re-anchor rule as the
        // first, using the next array index.
        final int height3 = (int)(0.5f + distanceMarkers[2] * totalFactor);
        final View line100 = findViewById(R.id.line100m);
        final View label100 = findViewById(R.id.label100m);
        if(height3 <= 0) {
            line100.setVisibility(View.INVISIBLE);
            label100.setVisibility(View.INVISIBLE);
        } else {
            label100.setVisibility(View.VISIBLE);
            line100.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line100.getLayoutParams();
            lineLayoutParams.topMargin = height3;
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line100m);
        }

        final int height4 = (int)(0.5f + distanceMarkers[3] * totalFactor);
        final View line125 = findViewById(R.id.line125m);
        final View label125 = findViewById(R.id.label125m);
        if(height4 <= 0) {
            line125.setVisibility(View.INVISIBLE);
            label125.setVisibility(View.INVISIBLE);
        } else {
            label125.setVisibility(View.VISIBLE);
            line125.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line125.getLayoutParams();
            lineLayoutParams.topMargin = height4;
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line125m);
        }

        final int height5 = (int)(0.5f + distanceMarkers[4] * totalFactor);
        final View line150 = findViewById(R.id.line150m);
        final View label150 = findViewById(R.id.label150m);
        if(height5 <= 0) {
            line150.setVisibility(View.INVISIBLE);
            label150.setVisibility(View.INVISIBLE);
        } else {
            label150.setVisibility(View.VISIBLE);
            line150.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line150.getLayoutParams();
            lineLayoutParams.topMargin = height5;
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line150m);
        }

        // Index 5 of distanceMarkers.
        final int height6 = (int)(0.5f + distanceMarkers[5] * totalFactor);
        final View line175 = findViewById(R.id.line175m);
        final View label175 = findViewById(R.id.label175m);
        if(height6 <= 0) {
            line175.setVisibility(View.INVISIBLE);
            label175.setVisibility(View.INVISIBLE);
        } else {
            label175.setVisibility(View.VISIBLE);
            line175.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line175.getLayoutParams();
            lineLayoutParams.topMargin = height6;
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line175m);
        }

        final int height7 = (int)(0.5f + distanceMarkers[6] * totalFactor);
        final View line200 = findViewById(R.id.line200m);
        final View label200 = findViewById(R.id.label200m);
        if(height7 <= 0) {
            line200.setVisibility(View.INVISIBLE);
            label200.setVisibility(View.INVISIBLE);
        } else {
            label200.setVisibility(View.VISIBLE);
            line200.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line200.getLayoutParams();
            lineLayoutParams.topMargin = height7;
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line200m);
        }

        final int height8 = (int)(0.5f + distanceMarkers[7] * totalFactor);
        final View line225 = findViewById(R.id.line225m);
        final View label225 = findViewById(R.id.label225m);
        if(height8 <= 0) {
            line225.setVisibility(View.INVISIBLE);
            label225.setVisibility(View.INVISIBLE);
        } else {
            label225.setVisibility(View.VISIBLE);
            line225.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line225.getLayoutParams();
            lineLayoutParams.topMargin = height8;
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line225m);
        }

        // Index 8 of distanceMarkers.
        final int height9 = (int)(0.5f + distanceMarkers[8] * totalFactor);
        final View line250 = findViewById(R.id.line250m);
        final View label250 = findViewById(R.id.label250m);
        if(height9 <= 0) {
            line250.setVisibility(View.INVISIBLE);
            label250.setVisibility(View.INVISIBLE);
        } else {
            label250.setVisibility(View.VISIBLE);
            line250.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line250.getLayoutParams();
            lineLayoutParams.topMargin = height9;
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line250m);
        }

        final int height10 = (int)(0.5f + distanceMarkers[9] * totalFactor);
        final View line275 = findViewById(R.id.line275m);
        final View label275 = findViewById(R.id.label275m);
        if(height10 <= 0) {
            line275.setVisibility(View.INVISIBLE);
            label275.setVisibility(View.INVISIBLE);
        } else {
            label275.setVisibility(View.VISIBLE);
            line275.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line275.getLayoutParams();
            lineLayoutParams.topMargin = height10;
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line275m);
        }

        final int height11 = (int)(0.5f + distanceMarkers[10] * totalFactor);
        final View line300 = findViewById(R.id.line300m);
        final View label300 = findViewById(R.id.label300m);
        if(height11 <= 0) {
            line300.setVisibility(View.INVISIBLE);
            label300.setVisibility(View.INVISIBLE);
        } else {
            label300.setVisibility(View.VISIBLE);
            line300.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line300.getLayoutParams();
            lineLayoutParams.topMargin = height11;
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line300m);
        }

        // Index 11 is the last value read, so any further array entries are ignored.
        final int height12 = (int)(0.5f + distanceMarkers[11] * totalFactor);
        final View line325 = findViewById(R.id.line325m);
        final View label325 = findViewById(R.id.label325m);
        if(height12 <= 0) {
            line325.setVisibility(View.INVISIBLE);
            label325.setVisibility(View.INVISIBLE);
        } else {
            label325.setVisibility(View.VISIBLE);
            line325.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams)line325.getLayoutParams();
            lineLayoutParams.topMargin = height12;
            // If this marker is visible, the vertical line finishes bottom-aligned with it, since
            // no later rule replaces this one.
            vlineLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            vlineLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.line325m);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Attaching is where mouse hand-move scaling starts to apply.
        super.onAttachedToWindow();
        InputClient input = InputClient.getInstance();
        GameSettings settings = GameSettings.getInstance();
        String fileName = GameConfig.getInstance().currentName;
        // When markers are enabled for the current config, the stored hand-move percentage for it
        // is applied; 100 gives a factor of 1.
        if (settings.isShowMarkers(fileName)) {
            DbManager database = DbManager.getInstance();
            final float lastFactor = database.getHandMoveFactor(fileName) / 100f;
            input.setHandMoveFactor(lastFactor);
        } else {
            // With markers off for this config, scaling stays neutral.
            input.setHandMoveFactor(1f);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting to 1 on detach keeps the marker scaling from outliving the overlay.
        InputClient.getInstance().setHandMoveFactor(1f);
    }
}
