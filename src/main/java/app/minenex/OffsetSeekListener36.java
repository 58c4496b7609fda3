/*
 * Shifts the raw slider value up by 50 for both the label and the stored detectSize, so position 0
 * shows and saves 50.
 */
package app.minenex;

public final class OffsetSeekListener36 implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public OffsetSeekListener36(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public String formatValue(int value)
	{
		return String.valueOf(value + 50);
	}
	
	
	@Override
	public void onValueChanged(int value, int id)
	{
		owner.detectSize = value + 50;
	}
	
}
