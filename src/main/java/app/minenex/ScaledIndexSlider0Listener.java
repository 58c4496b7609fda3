package app.minenex;

// "Value -> multiple of factor" slider: label = (value<bound/factor ? 0 : value)*factor,
// and onValueChanged stores the same into autoMouseResolutions[0].
public final class ScaledIndexSlider0Listener implements ValueSliderView.ValueCallback{
	private final int[] bounds;
	private final int factor;
	private final DetectSettingsDialogListener outer;

	public ScaledIndexSlider0Listener(DetectSettingsDialogListener outer, int[] bounds, int factor) {
		this.outer = outer;
		this.bounds = bounds;
		this.factor = factor;
	}


	@Override
	public void onValueChanged(int num, int val) {
		// Integer division sets the cutoff: bounds[0]=450, factor=100 gives 4, so 4 stores 400 and
		// 3 stores 0. Factor must be nonzero.
		int index = num < bounds[0]/factor ? 0 : num;
		outer.autoMouseResolutions[0] = index * factor;

	}

	@Override
	public String formatValue(int value) {
		// Mirrors onValueChanged; the array is saved encoded, only while the detector is
		// connected.
		int index = value < bounds[0]/factor ? 0 : value;
		return Integer.valueOf(index * factor).toString();
	}
}
