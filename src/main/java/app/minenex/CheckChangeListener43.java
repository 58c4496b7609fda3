package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener43 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener43(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * Mirrors the checkbox into miniInfoDetector on every change. The button argument is unused.
	 */
	@Override
	public void onCheckedChanged(CompoundButton p1, boolean p2)
	{
		owner.miniInfoDetector = p2;
	}
	
}
