package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener8 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener8(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * Mirrors the checkbox into miniInfoFps on every change. The button argument is unused.
	 */
	@Override
	public void onCheckedChanged(CompoundButton p1, boolean p2)
	{
		owner.miniInfoFps = p2;
	}
	
}
