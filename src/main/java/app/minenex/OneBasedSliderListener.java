package app.minenex;

// Slider -> vibrateIntensity = value+1 (shows 1..N for a 0-based slider).
public final class OneBasedSliderListener implements ValueSliderView.ValueCallback{
	private final DetectSettingsDialogListener outer;

	public OneBasedSliderListener(DetectSettingsDialogListener outer) {
		this.outer = outer;
	}


	@Override
	public void onValueChanged(int num, int val) {
		// Position 0 stores 1, e.g. 4 stores 5.
		outer.vibrateIntensity = num + 1;
	}

	@Override
	public String formatValue(int value) {
		// Same +1 as onValueChanged, so the label matches the stored intensity.
		++value;
		return String.valueOf(value);
	}
}
