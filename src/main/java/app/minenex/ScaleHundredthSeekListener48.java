/*
 * Maps the slider position to sightFigureSensitivity as value plus 10 and shows that number in
 * hundredths.
 */
package app.minenex;

public final class ScaleHundredthSeekListener48 implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public ScaleHundredthSeekListener48(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public String formatValue(int value)
	{
		final StringBuilder result = new StringBuilder(String.valueOf((value + 10) / 100.0f));
		
		// Pads the label to four characters: value 0 gives 10/100 = "0.1", then "0.10", and 90
		// gives "1.0", then "1.00".
		while(result.length() < 4)
			result.append("0");
		
		return result.toString();
	}
	
	
	@Override
	public void onValueChanged(int value, int id)
	{
		owner.sightFigureSensitivity = value + 10;
	}
	
}
