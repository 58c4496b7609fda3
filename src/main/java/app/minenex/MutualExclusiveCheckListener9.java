/*
 * Stores the battery-temperature checkbox state and, when it is enabled while miniInfoCpuTemp is
 * set, clears the CPU option in both the owner and its checkbox, the reverse of
 * MutualExclusiveCheckListener5.
 */
package app.minenex;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class MutualExclusiveCheckListener9 implements CompoundButton.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	public final CheckBox checkCpuTemp;
	
	public MutualExclusiveCheckListener9(DetectSettingsDialogListener dialog, CheckBox cpuTemp)
	{
		owner = dialog;
		checkCpuTemp = cpuTemp;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean state)
	{
		owner.miniInfoBatteryTemp = state;
		
		if(owner.miniInfoCpuTemp && state)
		{
			owner.miniInfoCpuTemp = false;
			checkCpuTemp.setChecked(false);
		}
	}
	
}
