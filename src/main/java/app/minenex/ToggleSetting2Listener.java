package app.minenex;

import com.suke.widget.SwitchButton;

// Switch -> weaponVibrate.
public final class ToggleSetting2Listener implements SwitchButton.OnCheckedChangeListener{
	private final DetectSettingsDialogListener outer;

	public ToggleSetting2Listener(DetectSettingsDialogListener outer) {
		this.outer = outer;
	}


	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean on) {
		// Saved as weapon_vibrate whether or not the detector is connected.
		outer.weaponVibrate = on;
	}
}
