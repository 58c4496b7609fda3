/*
 * Converts the slider position to value/10 + 1 with float division, for both the label and the
 * owner's detectRate, so position 0 gives "1.0" and 15 gives "2.5".
 */
package app.minenex;

public final class ScaleTenthSeekListener40 implements ValueSliderView.ValueCallback
{
	public final DetectSettingsDialogListener owner;
	
	public ScaleTenthSeekListener40(DetectSettingsDialogListener dialog)
	{
		owner = dialog;
	}
	
	
	@Override
	public String formatValue(int value)
	{
		final StringBuilder result = new StringBuilder(String.valueOf((value / 10.0f + 1)));
		
		while(result.length() < 3)
			result.append("0");
		
		return result.toString();
	}
	
	
	@Override
	public void onValueChanged(int value, int id)
	{
		owner.detectRate = value / 10.0f + 1;
	}
	
}
