/*
 * Reports the outcome of exporting or uploading an intensity configuration. It first dismisses the
 * panel's pending dialog. On success it shows a success toast and resets the client's entry for
 * the game package key; after an upload with the share choice enabled, it also offers text or QR
 * code sharing and records the share as a shared config. On failure it shows an error toast worded
 * for upload or export. All form values and flags are read from the export listener reached
 * through state.outer.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;

import app.qrcode.QrCodeEncoder;
import ui.DialogHelper;

public final class ShareResultRunnable implements Runnable {

    /**
     * The callback's outer export listener carries the form inputs, the upload and choice flags
     * and the panel, and its client receives the reset.
     */
    public final ImportResultCallback state;

    public final boolean success;

    /**
     * Identifier for the uploaded configuration, used in the share text, the QR code and the saved
     * config entry.
     */
    public final String shareId;

    public ShareResultRunnable(ImportResultCallback state, boolean success, String shareId) {
        this.state = state;
        this.success = success;
        this.shareId = shareId;
    }

    @Override
    public final void run() {
        // The pending dialog is dismissed and cleared so a later result does not dismiss it a
        // second time.
        Dialog pending = state.outer.exportListener.gamepadPanel.pendingDialog;
        if (pending != null) {
            pending.dismiss();
            state.outer.exportListener.gamepadPanel.pendingDialog = null;
        }
        if (success) {
            Context context;
            String text;
            // Uploading selects the upload wording for the toast, and otherwise the export wording
            // is used. Only uploads can lead to the share choice.
            if (state.outer.exportListener.uploading) {
                if (state.outer.exportListener.showChoice) {
                    // Option order matters: index 0 is text sharing and index 1 is QR code
                    // sharing, matched by the which check below.
                    String[] options = new String[]{state.outer.exportListener.gamepadPanel.deviceList.getString(R.string.share_type_text),
                            state.outer.exportListener.gamepadPanel.deviceList.getString(R.string.share_type_qrcode)};
                    new AlertDialog.Builder(state.outer.exportListener.activity)
                            .setTitle(R.string.select_share_type)
                            .setItems(options, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Any index other than 0 goes to the QR branch.
                                    if (which == 0) {
                                        ExportIntensityClickListener listener = state.outer.exportListener;
                                        DeviceListPanel.GamepadPanel gamepadPanel = listener.gamepadPanel;
                                        // The share message is formatted from the name,
                                        // description, author, an empty fourth argument and the
                                        // share id, in that order.
                                        String message = gamepadPanel.deviceList.getString(R.string.intensity_share_data,
                                                listener.nameInput.getText().toString(),
                                                listener.descInput.getText().toString(),
                                                listener.authorInput.getText().toString(),
                                                "",
                                                shareId);
                                        FragmentActivity activity = gamepadPanel.deviceList.activity;
                                        // The dialog is non-cancelable, so it closes only through
                                        // copy, share or cancel.
                                        new AlertDialog.Builder(activity)
                                                .setTitle(R.string.intensity_share)
                                                .setMessage(message)
                                                .setNegativeButton(android.R.string.copy, new CopyTextClickListener(gamepadPanel, activity, message))
                                                .setPositiveButton(R.string.config_share_s, new ShareTextClickListener(gamepadPanel, message))
                                                .setNeutralButton(R.string.cancel, null)
                                                .setCancelable(false)
                                                .create().show();
                                    } else {
                                        DeviceListPanel.GamepadPanel gamepadPanel = state.outer.exportListener.gamepadPanel;
                                        String sid = shareId;
                                        FragmentActivity activity = gamepadPanel.deviceList.activity;
                                        // If encoding throws, bitmap stays null and the dialog is
                                        // still built.
                                        Bitmap bitmap = null;
                                        try {
                                            bitmap = QrCodeEncoder.encode("https://share.example/i/" + sid);
                                        } catch (Exception ignored) {
                                        }
                                        AlertDialog dialog2 = new AlertDialog.Builder(activity)
                                                .setTitle(R.string.intensity_share)
                                                .setNegativeButton(R.string.save, new QrCodeSaveClickListener(activity, bitmap, activity))
                                                .setPositiveButton(R.string.config_share_s, new ShareQrClickListener(gamepadPanel, bitmap, activity))
                                                .setNeutralButton(R.string.cancel, null)
                                                .setCancelable(false)
                                                .create();
                                        // The QR layout is attached only when the dialog has a
                                        // window, and before show so it is part of the first
                                        // display.
                                        Window window = dialog2.getWindow();
                                        if (window != null) {
                                            View view = LayoutInflater.from(activity).inflate(R.layout.share_qrcode, null);
                                            // Zero spacing lets the QR layout fill the dialog's
                                            // content area.
                                            dialog2.setView(view, 0, 0, 0, 0);
                                            ImageView imageView = view.findViewById(R.id.qrcode);
                                            imageView.setImageBitmap(bitmap);
                                        }
                                        dialog2.show();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .create().show();

                    // The shared config entry is recorded right after the picker is shown, not
                    // after a choice, so it is saved even if the picker is cancelled. The
                    // timestamp is in seconds, and the one-time and key checkboxes become 1 or 0.
                    AccountManager.ConfigEntry entry = new AccountManager.ConfigEntry("MOUSE_GAME_PACKAGE_NAME",
                            "",
                            "",
                            "i",
                            state.outer.exportListener.nameInput.getText().toString(),
                            "",
                            state.outer.exportListener.descInput.getText().toString(),
                            state.outer.exportListener.authorInput.getText().toString(),
                            shareId,
                            System.currentTimeMillis() / 1000,
                            state.outer.exportListener.oneTimeBox.isChecked() ? 1 : 0,
                            0,
                            state.outer.exportListener.keyBox.isChecked() ? 1 : 0,
                            state.outer.exportListener.iconInput.getText().toString(),
                            true);
                    AccountManager.getInstance().addSharedConfig(entry);
                }
                // Both branches use the same activity; only the string resource differs.
                context = state.outer.exportListener.activity;
                text = state.outer.exportListener.gamepadPanel.deviceList.getString(R.string.intensity_uploaded, state.outer.exportListener.nameInput.getText().toString());
            } else {
                context = state.outer.exportListener.activity;
                text = state.outer.exportListener.gamepadPanel.deviceList.getString(R.string.intensity_exported, state.outer.exportListener.nameInput.getText().toString());
            }
            Toast toast = DialogHelper.successToast(context, text, true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            // Every success, upload or export, sets the game package key's value in the client's
            // map to 0.
            state.client.mapB.put("MOUSE_GAME_PACKAGE_NAME", 0L);
        } else {
            Context context;
            String text;
            if (state.outer.exportListener.uploading) {
                context = state.outer.exportListener.activity;
                text = state.outer.exportListener.gamepadPanel.deviceList.getString(R.string.intensity_upload_failed, state.outer.exportListener.nameInput.getText().toString());
            } else {
                context = state.outer.exportListener.activity;
                text = state.outer.exportListener.gamepadPanel.deviceList.getString(R.string.intensity_export_failed, state.outer.exportListener.nameInput.getText().toString());
            }
            // On failure only the error toast is shown, with no share choice and no config entry.
            Toast toast = DialogHelper.errorToast(context, text, true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }
}
