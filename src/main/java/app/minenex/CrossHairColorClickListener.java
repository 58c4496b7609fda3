package app.minenex;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivel.game.device.CrossHairsView;

// Color swatch -> crosshairColor, apply, mark the selected swatch.
public final class CrossHairColorClickListener implements View.OnClickListener{
	private final int[] colors;
	private final CrossHairsView crosshairView;
	private final DetectSettingsDialogListener outer;
	private final LinearLayout colorLayout;
	private final int colorIndex;

	public CrossHairColorClickListener(DetectSettingsDialogListener outer, int[] colors, int colorIndex, CrossHairsView crosshairView, LinearLayout colorLayout) {
		this.outer = outer;
		this.colors = colors;
		this.colorIndex = colorIndex;
		this.crosshairView = crosshairView;
		this.colorLayout = colorLayout;
	}


	@Override
	public void onClick(View v) {
		// Swatch clicks are ignored while crosshairs are off.
		if(!outer.showCrosshairs)
			return;
		outer.crosshairColor = colors[colorIndex];
		crosshairView.setCrosshair(outer.crosshairStyle, outer.crosshairSize, outer.crosshairColor);
		// Marks the first swatch with this color, so duplicate colors select the earlier one; no
		// match falls back to swatch 0.
		int index=0;
		for(; index < colors.length; index++){
			if(colors[index] == outer.crosshairColor)
				break;
		}
		if(index >= colors.length)
			index = 0;
		// Each child must be a RelativeLayout whose first child is the selection mark, in the same
		// order as colors.
		for(int i = 0; i < colorLayout.getChildCount(); i++){
			RelativeLayout l = (RelativeLayout)colorLayout.getChildAt(i);
			l.getChildAt(0).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
