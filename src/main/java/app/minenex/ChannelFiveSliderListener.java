/*
 * Slider callback that stores each new value in index 5 of the owner's gameSensitivityGlobalUser
 * array; the second callback argument is never read.
 */
package app.minenex;

public final class ChannelFiveSliderListener implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public ChannelFiveSliderListener(DetectSettingsDialogListener paramDialog)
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
		owner.gameSensitivityGlobalUser[5] = paramInt1;
	}
	
}
