/*
 * Labels the slider with its value as a plain integer string, for example 120 shows "120", and
 * stores that value unchanged in the owner's sightChooserAlpha.
 */
package app.minenex;

public final class IntegerSeekListener46 implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public IntegerSeekListener46(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public String formatValue(int value)
	{
		return String.valueOf(value);
	}
	
	
	@Override
	public void onValueChanged(int value, int id)
	{
		owner.sightChooserAlpha = value;
	}
	
}
