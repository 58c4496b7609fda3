/*
 * Mirrors the SwitchButton's checked state into the owner's sightOnByLongPress flag whenever the
 * switch is toggled.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener37 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener37(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean isChecked)
	{
		owner.sightOnByLongPress = isChecked;
	}
	
}
