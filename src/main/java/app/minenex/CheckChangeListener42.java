/*
 * Each check change on the bound CompoundButton writes its new state to the owner's
 * miniInfoAccessoryName flag and replaces the previous value.
 */
package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener42 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener42(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		owner.miniInfoAccessoryName = isChecked;
	}
	
}
