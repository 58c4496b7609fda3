package app.minenex;

import com.suke.widget.SwitchButton;

// Switch -> showMarkers.
public final class ToggleSetting20Listener implements SwitchButton.OnCheckedChangeListener{
	private final DetectSettingsDialogListener outer;

	public ToggleSetting20Listener(DetectSettingsDialogListener outer) {
		this.outer = outer;
	}


	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean on) {
		// Saved only if the weapon detector is connected when Save runs.
		outer.showMarkers = on;
	}
}
