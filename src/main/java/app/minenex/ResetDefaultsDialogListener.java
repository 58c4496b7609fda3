/*
 * Dialog click handler that opens a second AlertDialog to confirm the reset, built on the detect
 * listener's panel context. Cancel has no listener and only closes that dialog, while the reset
 * button hands this listener to ResetDefaultsConfirmListener, which reads its three fields.
 */
package app.minenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

/**
 * "恢复默认设置"的点击监听，点击后弹出确认对话框。
 */
public final class ResetDefaultsDialogListener implements DialogInterface.OnClickListener {

    public final DetectSettingsDialogListener detectListener;
    public final WeaponDetectorClient client;
    public final OverlayManager overlay;

    public ResetDefaultsDialogListener(final DetectSettingsDialogListener detectListener,
                               final WeaponDetectorClient client,
                               final OverlayManager overlay) {
        this.detectListener = detectListener;
        this.client = client;
        this.overlay = overlay;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // A new confirmation dialog is built on every click; no earlier instance is kept.
        final Dialog confirmDialog = new AlertDialog
                .Builder(detectListener.panel.context)
                .setTitle(R.string.reset_default_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.reset_default, new ResetDefaultsConfirmListener(this))
                .create();
        // getWindow can return null, so the type is set only when a window exists; it must be set
        // before show, because the window type cannot change once the window has been added.
        final Window window = confirmDialog.getWindow();
        if (null != window) {
            window.setType(OverlayManager.getWindowType());
        }
        confirmDialog.show();
    }
}
