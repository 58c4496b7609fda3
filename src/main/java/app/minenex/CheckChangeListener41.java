package app.minenex;

import android.widget.CompoundButton;

public final class CheckChangeListener41 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	
	public CheckChangeListener41(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * Mirrors the checkbox into miniInfoFigure on every change. The button argument is unused.
	 */
	@Override
	public void onCheckedChanged(CompoundButton p1, boolean p2)
	{
		owner.miniInfoFigure = p2;
	}
	
}
