/*
 * Copies each checked-state change of the switch into the owner's detectShape flag and touches
 * nothing else.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener49 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener49(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean isChecked)
	{
		owner.detectShape = isChecked;
	}
	
}
