/*
 * Asks for confirmation before resetting the sight calibration. It builds an AlertDialog with
 * reset and cancel buttons, sets its window type through AppHelpers.setOverlayWindowType, and
 * shows it via DialogUtil. The confirm button gets this listener, and ResetConfirmListener reads
 * the calibration view, config name, index and value view stored here.
 */
package app.minenex;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.R;

public final class ResetClickListener implements  android.view.View.OnClickListener {
    public final SightCalibrationView calibrationView;
    public final String configName;
    public final int index;
    public final TextView valueView;

    @Override
    public final void onClick(View v) {
        AlertDialog
                dlg = new AlertDialog.Builder(calibrationView.context, 4)
                .setTitle(R.string.reset)
                .setMessage(R.string.reset_sight_switcher_confirm)
                .setPositiveButton(R.string.reset, new ResetConfirmListener(this))
                .setNegativeButton(R.string.cancel, new DismissListener())
                .create();
        Window win = dlg.getWindow();
        // The window type is set before the dialog is shown, and only when a window is present.
        if (win != null) {
            AppHelpers.setOverlayWindowType(win);
        }
        DialogUtil.showDialog(dlg);
    }

    public ResetClickListener(SightCalibrationView calibrationView, String configName, int index, TextView valueView) {
        this.calibrationView = calibrationView;
        this.configName = configName;
        this.index = index;
        this.valueView = valueView;
    }
}
