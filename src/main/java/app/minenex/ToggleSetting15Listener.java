package app.minenex;

import com.suke.widget.SwitchButton;

// Switch -> crosshairAuto.
public final class ToggleSetting15Listener implements SwitchButton.OnCheckedChangeListener{
	private final DetectSettingsDialogListener outer;

	public ToggleSetting15Listener(DetectSettingsDialogListener outer) {
		this.outer = outer;
	}


	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean on) {
		// Only the dialog field changes; save writes it as crosshairs_auto.
		outer.crosshairAuto = on;
	}
}
