/*
 * Handles the choice in a share dialog: item 0 shares as text, and any other item shares as a QR
 * code. The text path formats a message from the parent item listener's name, label and note
 * inputs plus shareText, then offers copy or share. The QR path encodes a fixed URL prefix
 * followed by shareText into a bitmap, then offers save or share. Both result dialogs are
 * non-cancelable and close through their buttons, with cancel as the neutral one.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixvivel.game.R;

import app.qrcode.QrCodeEncoder;

public final class ShareDialogListener implements DialogInterface.OnClickListener {
    public final SettingsDialogListener parent;
    public final String shareText;

    public ShareDialogListener(SettingsDialogListener listener, String shareText) {
        this.parent = listener;
        this.shareText = shareText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // For a list dialog, which is the clicked item's index; only 0 picks the text form.
        if (which == 0) {
            MouseSettingsActivity activity = parent.itemListener.activity;
            // Format arguments in order are name, label, note, an empty string, then shareText;
            // the format string decides where each appears.
            String message = activity.getString(
                    R.string.config_share_data,
                    parent.itemListener.nameInput.getText().toString(),
                    parent.itemListener.labelInput.getText().toString(),
                    parent.itemListener.noteInput.getText().toString(),
                    "",
                    shareText
            );

            // Copy is the negative button and share the positive one. The activity is passed twice
            // to CopyTextListener, as both activity and context.
            new Builder(activity)
                    .setTitle(R.string.config_share)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.copy,
                            new CopyTextListener(activity, message, activity))
                    .setPositiveButton(R.string.config_share_s,
                            new ShareTextListener(activity, message))
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            MouseSettingsActivity activity = parent.itemListener.activity;
            Bitmap qrcode = null;
            // If encoding throws, the exception is dropped and qrcode stays null. That null is
            // still passed to both listeners and to the image view.
            try {
                qrcode = QrCodeEncoder.encode("https://app.configshare.example/c/" + shareText);
            } catch (Exception ignored) { }
            AlertDialog dialog = new Builder(activity)
                    .setTitle(R.string.config_share)
                    .setNegativeButton(R.string.save,
                            new QrCodeSaveClickListener(activity, qrcode, activity))
                    .setPositiveButton(R.string.config_share_s,
                            new QrCodeShareClickListener(activity, qrcode, activity))
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();
            // The QR layout is attached only when the dialog has a window, with no spacing, and
            // its image is set to the encoded bitmap.
            if (dialog.getWindow() != null) {
                View layout = LayoutInflater.from(activity).inflate(R.layout.share_qrcode, null);
                dialog.setView(layout, 0, 0, 0, 0);
                ImageView qrcodeImage = layout.findViewById(R.id.qrcode);
                qrcodeImage.setImageBitmap(qrcode);
            }
            dialog.show();
        }
    }
}
