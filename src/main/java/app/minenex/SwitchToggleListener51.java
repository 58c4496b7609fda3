/*
 * Sets the owner's bagRegionMode2 flag to the switch's new checked state every time the switch
 * toggles.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener51 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener51(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean isChecked)
	{
		owner.bagRegionMode2 = isChecked;
	}
	
}
