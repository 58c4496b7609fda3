/*
 * Writes the checkbox's new checked value into the owner's miniInfoWeaponName flag every time the
 * check state changes.
 */
package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener7 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener7(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		owner.miniInfoWeaponName = isChecked;
	}
	
}
