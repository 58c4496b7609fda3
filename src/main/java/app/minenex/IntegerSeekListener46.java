package app.minenex;

public final class IntegerSeekListener46 implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public IntegerSeekListener46(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * No offset or scaling, so the label always equals the stored sightChooserAlpha.
	 */
	@Override
	public String formatValue(int paramInt)
	{
		return String.valueOf(paramInt);
	}
	
	
	@Override
	public void onValueChanged(int paramInt1, int paramInt2)
	{
		owner.sightChooserAlpha = paramInt1;
	}
	
}
