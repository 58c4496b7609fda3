/*
 * Stores the switch's checked state in the owner's miniInfoFixed flag on each change and keeps no
 * state of its own.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener45 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener45(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean isChecked)
	{
		owner.miniInfoFixed = isChecked;
	}
	
}
