package app.minenex;

public final class PercentSeekListener4 implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public PercentSeekListener4(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * Formats the stored markerAdjustFactor as hundredths, ignoring paramInt. For example, 150
	 * shows "1.5".
	 */
	@Override
	public String formatValue(int paramInt)
	{
		return String.valueOf((owner.markerAdjustFactor) / 100.0f);
	}
	
	
	@Override
	public void onValueChanged(int paramInt1, int paramInt2)
	{
		owner.markerAdjustFactor = paramInt1;
	}
	
}
