/*
 * Tracks a checkbox in the owner's miniInfoDetector flag by assigning the new checked state on
 * each onCheckedChanged callback, whichever view fired it.
 */
package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener43 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener43(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		owner.miniInfoDetector = isChecked;
	}
	
}
