/*
 * Dialog button handler that puts the given text on the clipboard as plain text and shows a
 * top-aligned toast saying it was copied.
 */
package com.ixvivel.game.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.game.R;

import ui.ToastUtil;

public final class CopyTextListener implements DialogInterface.OnClickListener {
    public CopyTextListener(
            MouseSettingsActivity activity,
            String text,
            MouseSettingsActivity context
    ) {
        this.activity = activity;
        this.text = text;
        this.context = context;
    }

    public final MouseSettingsActivity activity;
    public final String text;
    public final Context context;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ClipboardManager cmb = (ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // If no clipboard service is returned, the copy is skipped, but the toast below still
        // appears.
        if (cmb != null) {
            // The clip gets a null label; only the text matters.
            cmb.setPrimaryClip(ClipData.newPlainText(null, text));
        }

        // The toast is made with the separate context field, while the message string comes from
        // activity. ShareDialogListener passes the same activity for both arguments.
        Toast toast = ToastUtil.makeText(context,
                activity.getString(R.string.about_copied),
                true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
