/*
 * Keeps the owner's miniInfoAutoClick flag in step with a checkbox by assigning isChecked on each
 * change event, with no other side effect.
 */
package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener47 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener47(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		owner.miniInfoAutoClick = isChecked;
	}
	
}
