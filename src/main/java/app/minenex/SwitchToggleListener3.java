/*
 * Copies the switch's checked state into the owner's mouseUpWhenNoMove flag on every toggle, with
 * no other side effect.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener3 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener3(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean isChecked)
	{
		owner.mouseUpWhenNoMove = isChecked;
	}
	
}
