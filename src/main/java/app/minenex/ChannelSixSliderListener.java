/*
 * Puts each slider value into index 6 of the owner's gameSensitivityGlobalUser array, the highest
 * index any channel listener writes, so the array needs seven slots.
 */
package app.minenex;

public final class ChannelSixSliderListener implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public ChannelSixSliderListener(DetectSettingsDialogListener paramDialog)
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
		owner.gameSensitivityGlobalUser[6] = paramInt1;
	}
	
}
