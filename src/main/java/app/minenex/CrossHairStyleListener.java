package app.minenex;

import android.widget.RadioGroup;

import com.ixvivel.game.R;
import com.ixvivel.game.device.CrossHairsView;

// Style radio -> crosshairStyle (circle 0, line 1, arc 2), then apply on crosshairView.
public final class CrossHairStyleListener implements RadioGroup.OnCheckedChangeListener{

	private final DetectSettingsDialogListener outer;
	private final CrossHairsView crosshairView;

	public CrossHairStyleListener(DetectSettingsDialogListener outer, CrossHairsView crosshairView) {
		this.outer = outer;
		this.crosshairView = crosshairView;
	}


	@Override
	public void onCheckedChanged(RadioGroup p1, int p2) {
		// An unknown id leaves crosshairStyle unchanged; the view is still redrawn with the
		// current style, size and color.
		switch (p2) {
			case R.id.crosshairs_style_line:
				outer.crosshairStyle = 1;
				break;
			case R.id.crosshairs_style_arc:
				outer.crosshairStyle = 2;
				break;
			case R.id.crosshairs_style_circle:
				outer.crosshairStyle = 0;
				break;
		}
		crosshairView.setCrosshair(outer.crosshairStyle, outer.crosshairSize, outer.crosshairColor);
	}
}
