package app.minenex;

public final class OffsetSeekListener36 implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public OffsetSeekListener36(DetectSettingsDialogListener paramDialog)
	{
		owner = paramDialog;
	}
	
	
	/**
	 * The label and detectSize use the same +50 offset, so raw 0 shows and stores 50.
	 */
	@Override
	public String formatValue(int paramInt)
	{
		return String.valueOf(paramInt + 50);
	}
	
	
	@Override
	public void onValueChanged(int paramInt1, int paramInt2)
	{
		owner.detectSize = paramInt1 + 50;
	}
	
}
