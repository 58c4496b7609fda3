/*
 * Dialog button handler that puts a fixed string on the system clipboard and then confirms the
 * copy with a toast pinned to the top of the screen.
 */
package com.ixvivel.game.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.game.R;

import ui.DialogHelper;

public final class CopyTextListener2 implements DialogInterface.OnClickListener {
    public final MouseMacroActivity activity;
    public final String text;

    public CopyTextListener2(MouseMacroActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the clipboard service is unavailable, the copy is skipped, but the confirmation
        // toast below is still shown.
        if (manager != null)
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast toast = DialogHelper.makeToast(activity, activity.getString(R.string.about_copied), true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
