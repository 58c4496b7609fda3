/*
 * Assigns the switch's new checked state to the owner's autoWeaponCanAutoClick flag each time it
 * changes and ignores the view argument.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener35 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener35(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean isChecked)
	{
		owner.autoWeaponCanAutoClick = isChecked;
	}
	
}
