/*
 * Writes the first argument of every slider change into slot 4 of the owner's
 * gameSensitivityGlobalUser array, which must hold at least five entries.
 */
package app.minenex;

public final class ChannelFourSliderListener implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public ChannelFourSliderListener(DetectSettingsDialogListener paramDialog)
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
		owner.gameSensitivityGlobalUser[4] = paramInt1;
	}
}
