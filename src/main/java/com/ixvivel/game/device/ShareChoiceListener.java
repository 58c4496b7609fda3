/*
 * Handles the share-type choice made in the dialog that MacroUploadCallback opens after a
 * successful upload. Item 0 builds a share message from the callback's name, data and extra fields
 * plus the macro key, and shows it with copy and share buttons. Any other item encodes a link
 * containing the key as a QR bitmap and shows it with save and share buttons. The same bitmap is
 * handed to both button listeners.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixvivel.game.R;

import app.qrcode.QrCodeEncoder;

public final class ShareChoiceListener implements DialogInterface.OnClickListener {

    public final MacroUploadCallback uploadCallback;
    public final String macroCode;

    public ShareChoiceListener(MacroUploadCallback callback, String macroCode) {
        this.uploadCallback = callback;
        this.macroCode = macroCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            MouseMacroActivity activity = uploadCallback.activity;
            // The fourth format argument is always an empty string, and the macro key fills the
            // fifth.
            String text = activity.getString(R.string.macro_share_data, uploadCallback.nameField.getText().toString(),
                    uploadCallback.dataField.getText().toString(),
                    uploadCallback.extraField.getText().toString(),
                    "", macroCode);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.property_setting_macro_share)
                    .setMessage(text)
                    .setNegativeButton(android.R.string.copy, new CopyTextListener2(activity, text))
                    .setPositiveButton(R.string.intensity_share_s, new ShareTextListener(activity, text))
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            MouseMacroActivity activity = uploadCallback.activity;
            Bitmap bitmap = null;
            try {
                // If encoding throws, bitmap stays null and is still passed to the save and share
                // listeners and to the image view.
                bitmap = QrCodeEncoder.encode("https://app.gamemapper.example/m/" + macroCode);
            } catch (Exception e) {
                // the dialog is still shown, without an image
            }
            AlertDialog qrcodeDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.config_share)
                    .setNegativeButton(R.string.save, new SaveQrCodeListener(activity, bitmap))
                    .setPositiveButton(R.string.config_share_s, new ShareQrCodeListener(activity, bitmap))
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();
            // The QR layout is attached only when the dialog has a window. setView is called
            // before show, so the image is part of the dialog when it first appears.
            if (qrcodeDialog.getWindow() != null) {
                final View view = LayoutInflater.from(activity).inflate(R.layout.share_qrcode, null);
                qrcodeDialog.setView(view, 0, 0, 0, 0);
                ((ImageView) view.findViewById(R.id.qrcode)).setImageBitmap(bitmap);
            }
            qrcodeDialog.show();
        }
    }
}
