/*
 * Copies a prepared share text to the system clipboard when a dialog button is pressed, then
 * confirms with a success toast at the top of the screen. The panel supplies the localized
 * confirmation string, and the activity serves as the context for both the clipboard service and
 * the toast.
 */
package com.ixvivel.game.device;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.game.R;

import ui.DialogHelper;

public final class CopyTextClickListener implements DialogInterface.OnClickListener {
    public final DeviceListPanel.GamepadPanel gamepadPanel;
    public final Context context;
    public final String shareText;

    public CopyTextClickListener(DeviceListPanel.GamepadPanel gamepadPanel, Activity activity, String shareText) {
        this.gamepadPanel = gamepadPanel;
        this.context = activity;
        this.shareText = shareText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // If the clipboard service is unavailable, the copy is skipped but the toast still shows.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(null, shareText);
            clipboard.setPrimaryClip(clip);
        }
        Toast toast = DialogHelper.successToast(context, gamepadPanel.deviceList.getString(R.string.about_copied), true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
