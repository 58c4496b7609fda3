/*
 * Writes each new checked state of the SwitchButton into the owner's simulatorQuickPause flag and
 * replaces its previous value.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener31 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener31(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean isChecked)
	{
		owner.simulatorQuickPause = isChecked;
	}
	
}
