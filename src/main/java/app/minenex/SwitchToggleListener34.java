/*
 * Keeps the owner's separateIntensity flag equal to the switch's checked state after every toggle.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener34 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener34(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean isChecked)
	{
		owner.separateIntensity = isChecked;
	}
}
