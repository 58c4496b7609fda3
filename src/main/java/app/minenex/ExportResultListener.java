/*
 * Receives the result of a weapon detector export or upload and reports it through the overlay
 * manager. The control panel supplies the form texts and the mode flags: uploadMode picks upload
 * or export wording, and shareMode, checked only after an upload, adds a share-type dialog and
 * records the entry with the account manager. On success the client's modified time for the
 * current config name is set to 0; on failure only a message is shown.
 */
package app.minenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Window;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;

public final class ExportResultListener implements WeaponDetectorClient.ResultCallback {
	public final ControlView panel;
	public final String key;
	public final WeaponDetectorClient client;

	public ExportResultListener(final ControlView panel, final String key, final WeaponDetectorClient client) {
		this.panel = panel;
		this.key = key;
		this.client = client;
	}

	@Override
	public final void onResult(final String shareCode, final boolean success) {
		// The panel's pending dialog is closed before any result is reported, and its field is
		// cleared so a later callback does not dismiss it twice.
		if (panel.dialog != null) {
			panel.dialog.dismiss();
			panel.dialog = null;
		}
		if (success) {
			if (panel.uploadMode) {
				if (panel.shareMode) {
					// The item order matters: ShareDialogListener treats index 0 as the text share
					// and any other index as the QR code.
					String[] shareTypes = new String[] { panel.context.getString(R.string.share_type_text), panel.context.getString(R.string.share_type_qrcode) };
					Dialog dialog = new AlertDialog.Builder(panel.getContext(), 4)
						.setTitle(R.string.select_share_type)
						.setItems(shareTypes, new ShareDialogListener(this, shareCode))
						.setNegativeButton(android.R.string.cancel, null)
						.setCancelable(false)
						.create();
					// The window type is set before show(), because a window's type cannot change
					// once it has been added.
					Window window = dialog.getWindow();
					if (window != null) {
						androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
					}
					dialog.show();
					OverlayManager.getInstance().refreshLayers();
					final AccountManager accountManager = AccountManager.getInstance();
					// The entry stores the time in seconds rather than milliseconds, and the
					// oneTime and locked flags as 1 or 0.
					accountManager.addSharedConfig(new AccountManager.ConfigEntry(key, AppUtils.getAppLabel(panel.context, key), "", "i", panel.nameEdit.getText().toString(), "", panel.authorEdit.getText().toString(), panel.descEdit.getText().toString(), shareCode, System.currentTimeMillis() / 1000, panel.oneTime ? 1 : 0, 0, panel.locked ? 1 : 0, panel.addressEdit.getText().toString(), true));
				}
				OverlayManager.getInstance().showMessage(panel.context, panel.context.getString(R.string.intensity_uploaded, panel.nameEdit.getText().toString()), true);
			} else {
				OverlayManager.getInstance().showMessage(panel.context, panel.context.getString(R.string.intensity_exported, panel.nameEdit.getText().toString()), true);
			}
			// The key is the current config name from GameConfig, not this listener's key field.
			client.modifiedTimes.put(GameConfig.getInstance().currentName, 0L);
		} else {
			if (panel.uploadMode) {
				OverlayManager.getInstance().showMessage(panel.context, panel.context.getString(R.string.intensity_upload_failed, panel.nameEdit.getText().toString()), true);
			} else {
				OverlayManager.getInstance().showMessage(panel.context, panel.context.getString(R.string.intensity_export_failed, panel.nameEdit.getText().toString()), true);
			}
		}
	}
}
