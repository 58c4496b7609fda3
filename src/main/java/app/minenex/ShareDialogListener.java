/*
 * Handles the choice made in the share-type list that ExportResultListener builds. Index 0 builds
 * a dialog holding the share text, with buttons to copy it, send it through the system chooser, or
 * cancel. Any other index encodes the share code as a QR bitmap and builds a dialog with buttons
 * to save it as a timestamped PNG, send it as an image, or cancel. In both branches the window is
 * switched to the overlay type before DialogUtil.showDialog displays the dialog.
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

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;

import app.qrcode.QrCodeEncoder;
import app.core.FileStorage;
import app.minenex.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ShareDialogListener implements DialogInterface.OnClickListener {
	public final ExportResultListener parent;
	public final String shareCode;

	public ShareDialogListener(final ExportResultListener parent, final String shareCode) {
		this.parent = parent;
		this.shareCode = shareCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int which) {
		AlertDialog shareDialog;
		if (which == 0) {
			// The text combines the panel's name, author and description fields, the app label for
			// the current config name, and the share code.
			final String shareText = parent.panel.context.getString(R.string.intensity_share_data, parent.panel.nameEdit.getText().toString(), parent.panel
				.authorEdit.getText().toString(), parent.panel.descEdit.getText().toString(), AppUtils.getAppLabel(parent.panel.context, GameConfig.getInstance()
					.currentName), shareCode);
			shareDialog = new AlertDialog.Builder(parent.panel.context, 4)
				.setTitle(R.string.intensity_share).setMessage(shareText).setNegativeButton(android.R.string.copy, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, final int which) {
						// getSystemService may return null; in that case nothing is copied, but
						// the copied message is still shown.
						ClipboardManager clipboard = (ClipboardManager) parent.panel.context.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboard != null) {
							ClipData clip = ClipData.newPlainText(null, shareText);
							clipboard.setPrimaryClip(clip);
						}
						OverlayManager.getInstance().showMessage(parent.panel.context, parent.panel.context.getString(R.string.about_copied), true);
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.intensity_share_s, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, final int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, shareText);
						// The chooser asks the user for a target each time, and
						// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a
						// context that is not an Activity.
						intent = Intent.createChooser(intent, parent.panel.context.getString(R.string.app_name));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						parent.panel.context.startActivity(intent);
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.cancel, new ShareCancelListener()).setCancelable(false).create();
			final Window window = shareDialog.getWindow();
			if (window != null) {
				androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
			}
		} else {
			Bitmap bitmap = null;
			try {
				// If encoding throws, the bitmap stays null and the dialog is built without an
				// image.
				bitmap = QrCodeEncoder.encode("https://app.acme.example/i/" + shareCode);
			} catch (Exception e) {
				// the dialog is still shown, without an image
			}
			final Bitmap qrCodeImage = bitmap;
			shareDialog = new AlertDialog.Builder(parent.panel.context, 4)
				.setTitle(R.string.config_share).setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, final int which) {
						FileOutputStream stream;
						// Passing a null name returns the folder itself, so the folder can be
						// created before a file is named inside it.
						File storageFolder = FileStorage.getInstance().sharedFile("i", (String) null);
						if (!storageFolder.exists()) {
							storageFolder.mkdirs();
						}
						// The name is the buildPrefix("i") text followed by an
						// underscore-separated timestamp down to the second and .png, so saves
						// made in different seconds do not overwrite each other.
						storageFolder = FileStorage.getInstance()
							.sharedFile("i",
								DialogUtil.buildPrefix("i").append(new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date())).append(".png")
									.toString());
						stream = null;
						boolean saved = false;
						try {
							stream = new FileOutputStream(storageFolder);
							// saved becomes true only when compress reports success and flush
							// returns; a null image makes compress throw, so no saved message is
							// shown.
							final boolean compressed = qrCodeImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
							stream.flush();
							saved = compressed;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						if (saved) {
							final String storagePath = storageFolder.getAbsolutePath();
							// The message shows only the part of the absolute path from a fixed
							// folder name onward.
							OverlayManager.getInstance().showMessage(parent.panel.context,
								parent.panel.context.getString(R.string.qrcode_saved_at, storagePath.substring(storagePath.indexOf("/acme"))), false);
						}
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.config_share_s, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, final int which) {
						File storageFolder;
						FileOutputStream stream;
						storageFolder = FileStorage.getInstance().sharedFile("i", (String) null);
						if (!storageFolder.exists()) {
							storageFolder.mkdirs();
						}
						// The sent file always has the same name, so each share overwrites the
						// previous image.
						storageFolder = FileStorage.getInstance().sharedFile("i", "qrcode.png");
						stream = null;
						try {
							stream = new FileOutputStream(storageFolder);
							qrCodeImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
							stream.flush();
							// The authority is the package name plus .fileprovider, which has to
							// match the provider declared in the manifest, and the file has to lie
							// inside a path that provider exposes.
							final Uri uri = FileProvider.getUriForFile(parent.panel.context, parent.panel.context.getPackageName() + ".fileprovider", storageFolder);
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							intent.setType("image/*");
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							intent = Intent.createChooser(intent, parent.panel.context.getString(R.string.app_name));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							parent.panel.context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.cancel, null).setCancelable(false).create();
			final Window window = shareDialog.getWindow();
			if (window != null) {
				androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
				// The QR layout is attached only when the window exists, with zero spacing so the
				// image fills the dialog body.
				final View inflateRoot = LayoutInflater.from(parent.panel.context).inflate(R.layout.share_qrcode, null);
				shareDialog.setView(inflateRoot, 0, 0, 0, 0);
				final ImageView qrCodeImageView = (ImageView) inflateRoot.findViewById(R.id.qrcode);
				qrCodeImageView.setImageBitmap(qrCodeImage);
			}
		}
		// Shows whichever dialog the chosen branch built.
		DialogUtil.showDialog(shareDialog);
	}
}
