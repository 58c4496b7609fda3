/*
 * Assigns each new checked state of a CompoundButton to the owner's miniInfoApm flag and touches
 * no other field.
 */
package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener6 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener6(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		owner.miniInfoApm = isChecked;
	}
	
}
