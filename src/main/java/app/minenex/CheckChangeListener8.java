/*
 * Updates the owner's miniInfoFps flag with the checkbox's checked state on each change and
 * ignores which view fired it.
 */
package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener8 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener8(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		owner.miniInfoFps = isChecked;
	}
	
}
