/*
 * Handles a two-choice share menu for a macro code: index 0 builds a text share dialog, and any
 * other index builds a QR-code share dialog. Both paths reach the exporting view and its context
 * through the stored MacroSaveCallback. Each builds an AlertDialog with two action buttons and a
 * cancel button, switches its window to the overlay type and shows it through
 * DialogUtil.showDialog. The text path fills a string resource with the macro's details and code.
 * The QR path encodes a link ending in the code into one bitmap, which both of its buttons write
 * out as PNG.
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

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.floatview.MacroExportView;
import com.ixvivel.game.floatview.MacroSaveCallback;
import com.ixvivel.game.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MacroShareListener implements DialogInterface.OnClickListener {
    /**
     * Source of the MacroExportView whose context and edit fields every dialog here reads.
     */
    public final MacroSaveCallback floatMenu;
    /**
     * Macro text placed in the shared message and appended to the encoded QR link.
     */
    public final String macroCode;

    public MacroShareListener(MacroSaveCallback floatMenu, String str) {
        this.floatMenu = floatMenu;
        this.macroCode = str;
    }

    /**
     * The index picks the share mode: 0 means text sharing and anything else means QR sharing; the
     * outer dialog is not dismissed here.
     */
    @Override
    public final void onClick(final DialogInterface dialogInterface, int i) {
        AlertDialog create;
        if (i == 0) {
            MacroExportView macroExportView = this.floatMenu.view;
            // Fills the resource's placeholders with name, author, description, the label of the
            // app named by GameConfig's currentName, and the code; it is final so the button
            // listeners can capture it.
            final String string = macroExportView.context.getString(R.string.macro_share_data, macroExportView.nameEdit.getText().toString(), macroExportView.authorEdit.getText().toString(), macroExportView.descEdit.getText().toString(), AppUtils.getAppLabel(macroExportView.context, GameConfig.getInstance().currentName), macroCode);
            AlertDialog.Builder builder = new AlertDialog.Builder(macroExportView.context, 4);
            builder.setTitle(R.string.property_setting_macro_share).setMessage(string).setNegativeButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface2, int i) {
                    // A null clipboard service only skips the copy; the "copied" message still
                    // shows and the dialog still closes.
                    ClipboardManager clipboardManager = (ClipboardManager) floatMenu.view.context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, string));
                    }
                    OverlayManager.getInstance().showMessage(floatMenu.view.context, floatMenu.view.context.getString(R.string.about_copied), true);
                    dialogInterface2.dismiss();
                }
            }).setPositiveButton(R.string.intensity_share_s, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface2, int i) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, string);
                    Intent createChooser = Intent.createChooser(intent, floatMenu.view.context.getString(R.string.app_name));
                    // NEW_TASK lets startActivity launch the chooser from a context that is not an
                    // activity.
                    createChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    floatMenu.view.context.startActivity(createChooser);
                    dialogInterface2.dismiss();
                }
            }).setNeutralButton(R.string.cancel, new CancelClickListener()).setCancelable(false);
            create = builder.create();
            // Switches the window to the overlay type via AppHelpers before showing; this step is
            // skipped when the dialog has no window.
            Window window = create.getWindow();
            if (window != null) {
                androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
            }
        } else {
            // An encode failure is swallowed and leaves the bitmap null, so the dialog still opens
            // with an empty image view.
            Bitmap qrcode = null;
            try {
                qrcode = QrCodeEncoder.encode("https://app.vendorco.example/m/" + macroCode);
            } catch (Exception e) {
            }
            // Final copy so the anonymous button listeners can capture the bitmap.
            final Bitmap qrCodeBitmap = qrcode;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.floatMenu.view.context, 4);
            builder.setTitle(R.string.config_share).setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface2, int i) {
                    File cacheFile, tmpFile;
                    FileOutputStream fileOutputStream = null;
                    // The "m" directory from FileStorage is created first so the PNG can be
                    // written inside it.
                    cacheFile = FileStorage.getInstance().sharedFile("m", null);
                    if (!cacheFile.exists()) {
                        cacheFile.mkdirs();
                    }
                    // The name is the "m" prefix from DialogUtil.fileNameBuilder plus a Locale.US
                    // timestamp down to the second, so each save makes a new file, unlike the
                    // fixed name the send button overwrites.
                    tmpFile = FileStorage.getInstance().sharedFile("m", DialogUtil.fileNameBuilder("m").append(new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date())).append(".png").toString());
                    try {
                        fileOutputStream = new FileOutputStream(tmpFile);
                        // PNG is lossless, so compress ignores the quality value 100.
                        qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    } catch (Exception e2) {
                        // On a write failure the dialog closes without showing the saved-at
                        // message.
                        e2.printStackTrace();
                        dialogInterface2.dismiss();
                        return;
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                    String tmpPath = tmpFile.getAbsolutePath();
                    // The message shows the path from a fixed folder marker onward instead of the
                    // full absolute path.
                    String tmpPath2 = tmpPath.substring(tmpPath.indexOf("/vendorco"));
                    OverlayManager.getInstance().showMessage(floatMenu.view.context,
                            floatMenu.view.context.getString(R.string.qrcode_saved_at, tmpPath2), false);
                    dialogInterface2.dismiss();
                }
            }).setPositiveButton(R.string.config_share_s, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface2, int i) {
                    File cacheFile, tmpFile;
                    FileOutputStream fileOutputStream = null;
                    cacheFile = FileStorage.getInstance().sharedFile("m", null);
                    if (!cacheFile.exists()) {
                        cacheFile.mkdirs();
                    }
                    // Sending always reuses qrcode.png, overwriting the previously shared image.
                    tmpFile = FileStorage.getInstance().sharedFile("m", "qrcode.png");
                    try {
                        fileOutputStream = new FileOutputStream(tmpFile);
                        qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        Intent intent = new Intent();
                        String packageName = floatMenu.view.context.getPackageName();
                        // FileProvider turns the file into a content URI that the receiving app
                        // can read; the authority packageName + ".fileprovider" must match a
                        // provider declared in the manifest.
                        Uri uri = FileProvider.getUriForFile(floatMenu.view.context, packageName + ".fileprovider", tmpFile);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        Intent createChooser = Intent.createChooser(intent, floatMenu.view.context.getString(R.string.app_name));
                        createChooser.addFlags(268435456);
                        floatMenu.view.context.startActivity(createChooser);
                    } catch (Exception e2) {
                        // A failure in writing, URI lookup or launch is only logged, and the
                        // dialog still closes below.
                        e2.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e4) {
                                e4.printStackTrace();
                            }
                        }
                    }
                    dialogInterface2.dismiss();
                }
            }).setNeutralButton(R.string.cancel, null).setCancelable(false);
            create = builder.create();
            Window window2 = create.getWindow();
            if (window2 != null) {
                androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window2);
                // The zero-padding content view holds the QR image; it is attached only when the
                // dialog has a window.
                View qrcodeView = LayoutInflater.from(this.floatMenu.view.context).inflate(R.layout.share_qrcode, null);
                create.setView(qrcodeView, 0, 0, 0, 0);
                ImageView imageView = qrcodeView.findViewById(R.id.qrcode);
                imageView.setImageBitmap(qrcode);
            }
        }
        // Both branches end here, showing whichever dialog was built.
        DialogUtil.showDialog(create);
    }
}
