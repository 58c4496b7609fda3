package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener39 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener39(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * Mirrors the checkbox into miniInfoIntensity on every change. The button argument is unused.
	 */
	@Override
	public void onCheckedChanged(CompoundButton p1, boolean p2)
	{
		owner.miniInfoIntensity = p2;
	}
	
}
