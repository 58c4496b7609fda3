/*
 * Handles the pick in a share-method list for one config code. Choice 0 builds a dialog showing
 * the config's name, author, description, app label and code as text, with buttons to copy it or
 * send it through the system share chooser. Any other choice encodes a QR code for a link ending
 * in the code and builds a dialog showing it, with buttons to save it as a timestamped PNG or
 * write it to a fixed file and share it by content URI. Both dialogs get the overlay window type
 * when they have a window and are shown through DialogUtil.showDialog. Errors are logged and
 * reported through OverlayManager.showMessage.
 */
package app.minenex;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.core.FileStorage;
import app.qrcode.QrCodeEncoder;
import app.minenex.DialogUtil;
import com.ixvivel.game.R;
import com.ixvivel.game.floatview.ConfigSaveCallback;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ShareDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Gives access to the view whose context and name, author and description fields feed both
     * share paths.
     */
    public final ConfigSaveCallback holder;
    /**
     * Config code placed both in the shared text and at the end of the QR link.
     */
    public final String code;

    public ShareDialogClickListener(ConfigSaveCallback configSaveCallback, String configCode) {
        this.holder = configSaveCallback;
        this.code = configCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialog shareDialog;
        // Option 0 shares the config as text, any other option shares it as a QR code image
        if (which == 0) {
            // Label looked up from the current config name, inserted into the share message.
            String appLabel = AppUtils.getAppLabel(this.holder.view.context, GameConfig.getInstance().currentName);
            // The format string takes five arguments in this order: name, author, description, app
            // label, code.
            String message = this.holder.view.context.getString(R.string.config_share_data, this.holder.view.nameEdit.getText().toString(), this.holder.view.authorEdit.getText().toString(), this.holder.view.descEdit.getText().toString(), appLabel, this.code);
            // Both button lambdas capture the same message, so copying and sharing always send
            // identical text.
            shareDialog = new AlertDialog.Builder(this.holder.view.context, 4).setTitle(R.string.config_share).setMessage(message).setNegativeButton(android.R.string.copy, (buttonDialog, buttonWhich) -> {
                ClipboardManager clipboard = (ClipboardManager) ShareDialogClickListener.this.holder.view.context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copying is skipped when no clipboard service is returned.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, message));
                }
                OverlayManager overlayManager = OverlayManager.getInstance();
                Context context = ShareDialogClickListener.this.holder.view.context;
                overlayManager.showMessage(context, context.getString(R.string.about_copied), true);
                buttonDialog.dismiss();
            }).setPositiveButton(R.string.config_share_s, (buttonDialog, buttonWhich) -> {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                Intent chooser = Intent.createChooser(shareIntent, ShareDialogClickListener.this.holder.view.context.getString(R.string.app_name));
                chooser.addFlags(268435456);
                ShareDialogClickListener.this.holder.view.context.startActivity(chooser);
                buttonDialog.dismiss();
            }).setNeutralButton(R.string.cancel, null).setCancelable(false).create();
            // The window type is changed only when the dialog has a window; the dialog is shown
            // below either way.
            Window window = shareDialog.getWindow();
            if (window != null) {
                androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
            }
        } else {
            // Starts as null so it can be assigned inside the try and then copied into a final
            // local for the lambdas.
            Bitmap bitmap = null;
            try {
                // Any encoding failure is reported to the user, and no dialog is built or
                // shown.
                bitmap = QrCodeEncoder.encode("https://app.examplestudio.example/c/" + this.code);
            } catch (Exception e) {
                e.printStackTrace();
                OverlayManager.getInstance().showMessage(this.holder.view.context, e.toString(), false);
                return;
            }
            // Lambdas may capture only effectively final locals, and bitmap is reassigned above,
            // so the buttons use this copy.
            final Bitmap finalBitmap = bitmap;
            shareDialog = new AlertDialog.Builder(this.holder.view.context, 4).setTitle(R.string.config_share).setNegativeButton(R.string.save, (buttonDialog, buttonWhich) -> {
                // The file returned for a null name is created as a directory when absent, so the
                // PNG below has a parent to be written into.
                File dir = FileStorage.getInstance().sharedFile("c", null);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The name is the DialogUtil prefix for "c" plus a seconds-precise timestamp and
                // ".png"; Locale.US keeps the digits ASCII whatever the device locale, and two
                // saves in the same second write to the same file.
                File saveFile = FileStorage.getInstance().sharedFile("c", DialogUtil.filePrefix("c").append(new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date())).append(".png").toString());
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(saveFile);
                    // A false result from compress is turned into an exception so it takes the
                    // same path as a write error: message, dismiss, and no saved-at notice.
                    if (!finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IOException("PNG compress failed");
                    }
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    OverlayManager.getInstance().showMessage(ShareDialogClickListener.this.holder.view.context, e.toString(), false);
                    buttonDialog.dismiss();
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                }
                // For a path of the form <storage root>/gamedata/c/<name>.png, the notice shows
                // /gamedata/c/<name>.png.
                String path = saveFile.getAbsolutePath();
                // The toast shows the path only from the public folder, "/gamedata", onwards,
                // leaving out the storage root.
                String shortened = path.substring(path.indexOf("/gamedata"));
                OverlayManager overlayManager = OverlayManager.getInstance();
                Context context = ShareDialogClickListener.this.holder.view.context;
                overlayManager.showMessage(context, context.getString(R.string.qrcode_saved_at, shortened), false);
                buttonDialog.dismiss();
            }).setPositiveButton(R.string.config_share_s, (buttonDialog, buttonWhich) -> {
                // Unlike saving, sharing always writes to the fixed name qrcode.png, replacing the
                // previous shared image.
                File dir = FileStorage.getInstance().sharedFile("c", null);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File shareFile = FileStorage.getInstance().sharedFile("c", "qrcode.png");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(shareFile);
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    // getUriForFile throws if no provider with this authority covers the file. The
                    // catch below then reports the error, and nothing is shared.
                    Uri uri = FileProvider.getUriForFile(ShareDialogClickListener.this.holder.view.context, ShareDialogClickListener.this.holder.view.context.getPackageName() + ".fileprovider", shareFile);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The content URI is passed as EXTRA_STREAM with an image type, so the
                    // receiving app gets the URI rather than a file path.
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent chooser = Intent.createChooser(shareIntent, ShareDialogClickListener.this.holder.view.context.getString(R.string.app_name));
                    chooser.addFlags(268435456);
                    // The chooser is started inside the try, so any failure from opening the file
                    // through startActivity produces one error message.
                    ShareDialogClickListener.this.holder.view.context.startActivity(chooser);
                } catch (Exception e) {
                    e.printStackTrace();
                    OverlayManager.getInstance().showMessage(ShareDialogClickListener.this.holder.view.context, e.toString(), false);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                }
                // Unlike the save button, this dismiss runs after success and failure alike.
                buttonDialog.dismiss();
            }).setNeutralButton(R.string.cancel, null).setCancelable(false).create();
            // Without a window, neither the overlay type nor the QR view is set, so the dialog
            // shows only its title and buttons.
            Window window = shareDialog.getWindow();
            if (window != null) {
                androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
                // Inflated with no parent and attached with zero spacing on all four sides before
                // the dialog is shown, then its qrcode image receives the bitmap.
                View view = LayoutInflater.from(this.holder.view.context).inflate(R.layout.share_qrcode, null);
                shareDialog.setView(view, 0, 0, 0, 0);
                ((ImageView) view.findViewById(R.id.qrcode)).setImageBitmap(bitmap);
            }
        }
        // Both branches arrive here with a created but unshown dialog; the QR branch returns early
        // only when encoding fails.
        DialogUtil.showDialog(shareDialog);
    }
}
