/*
 * Records the latest slider position in index 3 of the owner's gameSensitivityGlobalUser array and
 * overwrites any earlier value; the second callback argument is unused.
 */
package app.minenex;

public final class ChannelThreeSliderListener implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public ChannelThreeSliderListener(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	@Override
	public String formatValue(int paramInt)
	{
		return null;
	}
	
	
	@Override
	public void onValueChanged(int paramInt1, int paramInt2)
	{
		owner.gameSensitivityGlobalUser[3] = paramInt1;
	}
	
}
