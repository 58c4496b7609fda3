package app.minenex;

import com.suke.widget.SwitchButton;

// Crosshairs switch -> showCrosshairs; toggles enable on several views (setControlsEnabled + setEnabled).
public final class ToggleEnableDependentsListener implements SwitchButton.OnCheckedChangeListener{
	private final DetectSettingsDialogListener outer;
	private final ValueSliderView two;
	private final SwitchButton twelve;
	private final ValueSliderView thirteen;
	private final ValueSliderView sixteen;

	public ToggleEnableDependentsListener(DetectSettingsDialogListener outer, ValueSliderView two, SwitchButton twelve, ValueSliderView thirteen, ValueSliderView sixteen) {
		this.outer = outer;
		this.two = two;
		this.twelve = twelve;
		this.thirteen = thirteen;
		this.sixteen = sixteen;
	}


	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean on) {
		// Set first: the calls below read outer.showCrosshairs, so all four dependents follow the
		// new state. Color swatch clicks also check this flag.
		outer.showCrosshairs = on;
		two.setControlsEnabled(on);
		twelve.setEnabled(outer.showCrosshairs);
		thirteen.setControlsEnabled(outer.showCrosshairs);
		sixteen.setControlsEnabled(outer.showCrosshairs);
	}
}
