package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener35 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener35(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * Copies the switch state into autoWeaponCanAutoClick each time it changes.
	 */
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean paramBoolean)
	{
		owner.autoWeaponCanAutoClick = paramBoolean;
	}
	
}
