/*
 * Sets the owner's sightChooser flag from the switch and enables or disables the alpha slider's
 * controls to match, so the slider can be changed only while the switch is on.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchNotifyListener44 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	public final ValueSliderView slider;
	
	public SwitchNotifyListener44(DetectSettingsDialogListener dialog, ValueSliderView alphaSlider)
	{
		owner = dialog;
		slider = alphaSlider;
	}
	
	
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean isChecked)
	{
		owner.sightChooser = isChecked;
		slider.setControlsEnabled(isChecked);
	}
	
}
