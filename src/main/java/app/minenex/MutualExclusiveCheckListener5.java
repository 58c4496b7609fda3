/*
 * Stores the CPU-temperature checkbox state in the owner and, when it is switched on, clears the
 * battery-temperature option so that the two are never on together.
 */
package app.minenex;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class MutualExclusiveCheckListener5 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	public final CheckBox checkBatteryTemp;
	
	public MutualExclusiveCheckListener5(DetectSettingsDialogListener dialog, CheckBox batteryTemp)
	{
		owner = dialog;
		checkBatteryTemp = batteryTemp;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean state)
	{
		owner.miniInfoCpuTemp = state;
		
		// Only enabling acts here; unchecking the CPU box leaves the battery option as it is.
		if(state && owner.miniInfoBatteryTemp)
		{
			owner.miniInfoBatteryTemp = false;
			checkBatteryTemp.setChecked(false);
		}
	}
	
}
