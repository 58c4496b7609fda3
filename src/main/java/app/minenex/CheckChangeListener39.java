/*
 * Sets the owner's miniInfoIntensity flag to the checkbox's new checked state each time it
 * changes; the button argument itself is not read.
 */
package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener39 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener39(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		owner.miniInfoIntensity = isChecked;
	}
	
}
