package app.minenex;

// Slider -> muteUpNoMoveTime, label formats the raw value.
public final class IdentitySliderListener implements ValueSliderView.ValueCallback{
	private final DetectSettingsDialogListener outer;

	public IdentitySliderListener(DetectSettingsDialogListener outer) {
		this.outer = outer;
	}


	@Override
	public void onValueChanged(int num, int val) {
		// Kept raw; save passes it to setMuteUpNoMoveTime only while the detector is connected.
		outer.muteUpNoMoveTime = num;
	}

	@Override
	public String formatValue(int value) {
		return String.valueOf(value);
	}
}
