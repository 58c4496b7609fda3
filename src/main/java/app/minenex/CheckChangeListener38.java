package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener38 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener38(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * Mirrors the checkbox into miniInfoSightStatus on every change. The button argument is
	 * unused.
	 */
	@Override
	public void onCheckedChanged(CompoundButton p1, boolean p2)
	{
		owner.miniInfoSightStatus = p2;
	}
	
}
