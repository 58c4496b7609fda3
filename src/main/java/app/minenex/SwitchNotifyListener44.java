package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchNotifyListener44 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	public final ValueSliderView slider;
	
	public SwitchNotifyListener44(DetectSettingsDialogListener paramDialog, ValueSliderView paramSlider)
	{
		owner = paramDialog;
		slider = paramSlider;
	}
	
	
	/**
	 * Stores sightChooser and sets the slider's controls enabled to match, so the slider is
	 * adjustable only while on.
	 */
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean paramBoolean)
	{
		owner.sightChooser = paramBoolean;
		slider.setControlsEnabled(paramBoolean);
	}
	
}
