package app.minenex;

// Slider value -> autoMouseResolutions[5].
public final class ScaledIndexSlider5Listener implements ValueSliderView.ValueCallback{
	private final int[] bounds;
	private final int factor;
	private final DetectSettingsDialogListener outer;

	public ScaledIndexSlider5Listener(DetectSettingsDialogListener outer, int[] bounds, int factor) {
		this.outer = outer;
		this.bounds = bounds;
		this.factor = factor;
	}


	@Override
	public void onValueChanged(int num, int val) {
		// Positions below bounds[0]/factor store 0, e.g. bounds[0]=400, factor=100: 3 stores 0, 5
		// stores 500. Factor must be nonzero.
		int index = num < bounds[0]/factor ? 0 : num;
		outer.autoMouseResolutions[5] = index * factor;

	}

	@Override
	public String formatValue(int value) {
		// Same rule as onValueChanged, so the label always equals the stored value.
		int index = value < bounds[0]/factor ? 0 : value;
		return Integer.valueOf(index * factor).toString();
	}
}
