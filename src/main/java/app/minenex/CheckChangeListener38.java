/*
 * Mirrors a CompoundButton's checked state into the owner's miniInfoSightStatus flag on every
 * change, so the flag follows the last toggle.
 */
package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener38 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener38(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		owner.miniInfoSightStatus = isChecked;
	}
	
}
