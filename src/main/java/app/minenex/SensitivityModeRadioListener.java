/*
 * Sets the owner's gameSensitivityGlobal from the checked radio button and shows the
 * user-sensitivity view only while that value is 1.
 */
package app.minenex;

import android.view.View;
import android.widget.RadioGroup;

import com.ixvivel.game.R;

public final class SensitivityModeRadioListener implements RadioGroup.OnCheckedChangeListener
{
	public final DetectSettingsDialogListener owner;
	public final View userSensitivityView;
	
	public SensitivityModeRadioListener(DetectSettingsDialogListener paramDialog, View paramView)
	{
		owner = paramDialog;
		userSensitivityView = paramView;
	}
	
	
	@Override
	public void onCheckedChanged(RadioGroup p1, int p2)
	{
		boolean visible = false;
		
		// 0 = medium preset, 1 = user-defined values
		switch(p2)
		{
			case R.id.game_sensitivity_global_medium:
				owner.gameSensitivityGlobal = 0;
				break;
				
			case R.id.game_sensitivity_global_user:
				owner.gameSensitivityGlobal = 1;
				break;
				
			// Any other id, including the -1 that RadioGroup passes when its selection is cleared,
			// keeps the previous mode, so visibility follows that mode.
			default:
				break;
		}
		
		if(owner.gameSensitivityGlobal == 1)
			visible = true;
		
		// GONE rather than INVISIBLE means the hidden view takes no layout space.
		userSensitivityView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
