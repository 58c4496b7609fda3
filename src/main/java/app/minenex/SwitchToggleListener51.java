package app.minenex;

import com.suke.widget.SwitchButton;

public final class SwitchToggleListener51 implements SwitchButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public SwitchToggleListener51(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * Copies the switch state into bagRegionMode2 each time it changes.
	 */
	@Override
	public void onCheckedChanged(SwitchButton switchView, boolean paramBoolean)
	{
		owner.bagRegionMode2 = paramBoolean;
	}
	
}
