/*
 * Copies the checkbox's new checked state into the owner's miniInfoFigure flag whenever it toggles
 * and keeps no other state of its own.
 */
package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener41 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener41(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		owner.miniInfoFigure = isChecked;
	}
	
}
