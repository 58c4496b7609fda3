/*
 * Stores value plus 800 in the owner's sensitivity and shows that number in thousandths.
 */
package app.minenex;

public final class ScaleSeekListener32 implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public ScaleSeekListener32(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public String formatValue(int value)
	{
		final StringBuilder result = new StringBuilder(String.valueOf((value + 800) / 1000.0f));
		
		// Pads the label to five characters: value 0 gives 800/1000 = "0.8", then "0.800", and
		// value 200 gives "1.0", then "1.000".
		while(result.length() < 5)
			result.append("0");
		
		return result.toString();
	}
	
	
	@Override
	public void onValueChanged(int value, int id)
	{
		owner.sensitivity = value + 800;
	}
	
}
