package app.minenex;

import android.view.View;

import com.suke.widget.SwitchButton;

// Switch -> showMiniInfo, then passes the view and state to setMiniInfoEnabled.
public final class ToggleViewVisibilityListener implements SwitchButton.OnCheckedChangeListener{
	private final DetectSettingsDialogListener outer;
	private final View view;

	public ToggleViewVisibilityListener(DetectSettingsDialogListener outer, View view) {
		this.outer = outer;
		this.view = view;
	}


	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean on) {
		// Saved later as bit 0x200 of the info flags, independent of the detector connection.
		outer.showMiniInfo = on;
		DetectSettingsDialogListener.setMiniInfoEnabled(view, on);
	}
}
