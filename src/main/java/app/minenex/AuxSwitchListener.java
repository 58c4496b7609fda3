/*
 * Copies each checked-state change of the SwitchButton into the owning dialog's
 * autoResetAccessoryStatus flag and keeps no state besides the owner reference.
 */
package app.minenex;

import com.suke.widget.SwitchButton;

public final class AuxSwitchListener implements SwitchButton.OnCheckedChangeListener
{
    public final DetectSettingsDialogListener owner;

	public AuxSwitchListener(DetectSettingsDialogListener paramDialog)
	{
        owner = paramDialog;
    }

    @Override
    public void onCheckedChanged(SwitchButton switchView, boolean paramBoolean)
	{
        owner.autoResetAccessoryStatus = paramBoolean;
    }
    
}
