package app.minenex;

import com.suke.widget.SwitchButton;

public final class AuxSwitchListener implements SwitchButton.ub5u3bcH_2
{
    public final DetectSettingsDialogListener owner;

	public AuxSwitchListener(DetectSettingsDialogListener paramDialog)
	{
        owner = paramDialog;
    }

    /**
     * Copies the switch state into autoResetAccessoryStatus each time the switch changes.
     */
    @Override
    public void do_(boolean paramBoolean)
	{
        owner.autoResetAccessoryStatus = paramBoolean;
    }
    
}
