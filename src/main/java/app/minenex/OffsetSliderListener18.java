package app.minenex;

// Slider -> crosshairX offset (value-50); the label shows the same offset.
public final class OffsetSliderListener18 implements ValueSliderView.ValueCallback{
	private final DetectSettingsDialogListener outer;

	public OffsetSliderListener18(DetectSettingsDialogListener outer) {
		this.outer = outer;
	}


	@Override
	public void onValueChanged(int num, int val) {
		// Position 50 means no offset; e.g. 30 stores -20, 80 stores 30.
		outer.crosshairX = num - 50;
	}

	@Override
	public String formatValue(int value) {
		// Same shift as onValueChanged, so the label matches the stored offset.
		value -= 50;
		return String.valueOf(value);
	}
}
