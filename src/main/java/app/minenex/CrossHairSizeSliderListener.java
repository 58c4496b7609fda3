package app.minenex;

import com.ixvivel.game.device.CrossHairsView;

// Slider -> crosshairSize = 2.0f + value/10f, label shows the same size.
public final class CrossHairSizeSliderListener implements ValueSliderView.ValueCallback{
	private final DetectSettingsDialogListener outer;
	private final CrossHairsView view;

	public CrossHairSizeSliderListener(DetectSettingsDialogListener outer, CrossHairsView view) {
		this.outer = outer;
		this.view = view;
	}


	@Override
	public void onValueChanged(int num, int val) {
		// Position 0 gives 2.0 and each step adds 0.1, e.g. 15 gives 3.5.
		outer.crosshairSize = 2.0f + num / 10f;
		// Redraws at once so the preview tracks the slider.
		view.setCrosshair(outer.crosshairStyle, outer.crosshairSize, outer.crosshairColor);
	}

	@Override
	public String formatValue(int value) {
		// pad to at least three characters
		StringBuilder sb = new StringBuilder(String.valueOf(2.0f + value / 10f));
		// Guarantees a label of at least three characters.
		while(sb.length() < 3){
			sb.append("0");
		}
		return sb.toString();
	}
}
