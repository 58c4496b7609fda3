/*
 * When the given AlertDialog is shown, recolors its positive, negative and neutral buttons with
 * the colorAccent resource, read through the owner panel's context.
 */
package app.minenex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvivel.game.R;

public final class DialogColorShowListener52 implements DialogInterface.OnShowListener
{
	public final DetectSettingsDialogListener owner;
	public final AlertDialog dialog;
	
	public DialogColorShowListener52(DetectSettingsDialogListener settingsDialog, AlertDialog alertDialog)
	{
		owner = settingsDialog;
		dialog = alertDialog;
	}
	
	
	@Override
	public void onShow(DialogInterface dialogInterface)
	{
		// This work runs in onShow because AlertDialog.getButton returns null until the dialog has
		// been created, and it also returns null for a button the dialog never defined, so all
		// three must exist.
		final int color = owner.panel.context.getResources().getColor(R.color.colorAccent);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);
	}
	
}
