package app.minenex;

import com.suke.widget.SwitchButton;

// Switch -> autoMouseResolution.
public final class ToggleSetting24Listener implements SwitchButton.OnCheckedChangeListener{
	private final DetectSettingsDialogListener outer;

	public ToggleSetting24Listener(DetectSettingsDialogListener outer) {
		this.outer = outer;
	}


	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean on) {
		// Saved only if the weapon detector is connected when Save runs.
		outer.autoMouseResolution = on;
	}
}
