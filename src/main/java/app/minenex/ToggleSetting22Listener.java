package app.minenex;

import com.suke.widget.SwitchButton;

// Switch -> stopAssistOnSightOff.
public final class ToggleSetting22Listener implements SwitchButton.OnCheckedChangeListener{
	private final DetectSettingsDialogListener outer;

	public ToggleSetting22Listener(DetectSettingsDialogListener outer) {
		this.outer = outer;
	}


	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean on) {
		// Saved only if the weapon detector is connected when Save runs.
		outer.stopAssistOnSightOff = on;
	}
}
