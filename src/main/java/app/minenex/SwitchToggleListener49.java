package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener49 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener49(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * Copies the switch state into detectShape each time it changes.
	 */
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean paramBoolean)
	{
		owner.detectShape = paramBoolean;
	}
	
}
