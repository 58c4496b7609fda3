package app.minenex;

public final class PercentSeekListener4 implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public PercentSeekListener4(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	/**
	 * Formats the stored markerAdjustFactor as hundredths, ignoring value. For example, 150
	 * shows "1.5".
	 */
	@Override
	public String formatValue(int value)
	{
		return String.valueOf((owner.markerAdjustFactor) / 100.0f);
	}
	
	
	@Override
	public void onValueChanged(int value, int id)
	{
		owner.markerAdjustFactor = value;
	}
	
}
