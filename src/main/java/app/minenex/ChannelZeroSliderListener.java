/*
 * Writes each slider value unchanged into index 0 of the owner's gameSensitivityGlobalUser array,
 * unlike the offset and scale listeners, which shift the raw position.
 */
package app.minenex;

public final class ChannelZeroSliderListener implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public ChannelZeroSliderListener(DetectSettingsDialogListener paramDialog)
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
		owner.gameSensitivityGlobalUser[0] = paramInt1;
	}
	
}
