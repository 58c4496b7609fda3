package app.minenex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks for confirmation before resetting weapons, with three checkboxes that choose what gets
 * reset. The user can reset directly or export a backup to backupPath first.
 */
public final class ResetIntensityClickListener implements View.OnClickListener {
  private final WeaponSettingPanel panel;
  private final WeaponDetectorClient detector;
  private final Button firstButton;
  private final Button secondButton;
  private final String backupPath;

  public ResetIntensityClickListener(WeaponSettingPanel panel, WeaponDetectorClient detector, Button firstButton, Button secondButton, String backupPath) {
    this.panel = panel;
    this.detector = detector;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.backupPath = backupPath;
  }

  @Override public final void onClick(View v) {
    // Resets immediately, using whatever the three checkboxes hold when the button is pressed.
    final AlertDialog dialog = new AlertDialog.Builder(panel.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.intensity_reset).setNegativeButton(R.string.intensity_reset_s, new DialogInterface.OnClickListener() {
      @Override public final void onClick(DialogInterface v1, int which) {
        detector.resetWeapons(resetIntensity, resetAdjustment, resetFigure);
        panel.updateSelections();
        // After a reset, both buttons are made visible and the panel controls are refreshed.
        firstButton.setVisibility(View.VISIBLE);
        secondButton.setVisibility(View.VISIBLE);
        panel.refreshControls();
      }
    }).setPositiveButton(R.string.intensity_export_then_reset_s, new DialogInterface.OnClickListener() {
      @Override public final void onClick(DialogInterface v12, int which) {
        // The backup name includes the current time formatted with the US locale as yyyy-MM-dd
        // HH:mm:ss, so its digits do not depend on the device locale.
        boolean success = detector.weaponConfig != null && detector.exportIntensity(panel.context, backupPath, panel.context.getString(R.string.auto_backup_intensity, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())), panel.context.getString(R.string.app_name), panel.context.getString(R.string.auto_backup_intensity_desc), "", detector.weaponConfig.expiry, false, false, false, detector.weaponConfig != null && detector.weaponConfig.locked, true, true, true, null, null);
        // The reset happens only after a successful export. If the export fails, every setting
        // stays as it was.
        if (success) {
          detector.resetWeapons(resetIntensity, resetAdjustment, resetFigure);
          panel.updateSelections();
          firstButton.setVisibility(View.VISIBLE);
          secondButton.setVisibility(View.VISIBLE);
          panel.refreshControls();
        }
      }
    }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    }).create();
    Window window = dialog.getWindow();
    if (null != window) {
      androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);

      @SuppressLint("InflateParams") View view = LayoutInflater.from(panel.context).inflate(R.layout.reset_intensity, null);

      dialog.setView(view, 0, 0, 0, 0);

      // Each time the dialog opens with a window, all three options start ticked, so unticks from
      // an earlier opening do not carry over.
      resetIntensity = true;
      final Button button = view.findViewById(R.id.checkbox_reset_intensity);
      // Tapping anywhere on the row toggles the flag. The button only displays the flag's state.
      view.findViewById(R.id.ll_checkbox_reset_intensity).setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View v) {
          resetIntensity = !resetIntensity;
          button.setBackground(resetIntensity ? panel.context.getDrawable(R.drawable.float_setting_checkbox_yes) : panel.context.getDrawable(R.drawable.float_setting_checkbox_no));
        }
      });
      // Paints the checkbox to match the flag before the first tap.
      button.setBackground(resetIntensity ? panel.context.getDrawable(R.drawable.float_setting_checkbox_yes) : panel.context.getDrawable(R.drawable.float_setting_checkbox_no));

      resetAdjustment = true;
      final Button button1 = view.findViewById(R.id.checkbox_reset_adjustment);
      view.findViewById(R.id.ll_checkbox_reset_adjustment).setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View v) {
          resetAdjustment = !resetAdjustment;
          button1.setBackground(resetAdjustment ? panel.context.getDrawable(R.drawable.float_setting_checkbox_yes) : panel.context.getDrawable(R.drawable.float_setting_checkbox_no));
        }
      });
      button1.setBackground(resetAdjustment ? panel.context.getDrawable(R.drawable.float_setting_checkbox_yes) : panel.context.getDrawable(R.drawable.float_setting_checkbox_no));

      resetFigure = true;
      final Button button2 = view.findViewById(R.id.checkbox_reset_figure);
      view.findViewById(R.id.ll_checkbox_reset_figure).setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View v) {
          resetFigure = !resetFigure;
          button2.setBackground(resetFigure ? panel.context.getDrawable(R.drawable.float_setting_checkbox_yes) : panel.context.getDrawable(R.drawable.float_setting_checkbox_no));
        }
      });
      button2.setBackground(resetFigure ? panel.context.getDrawable(R.drawable.float_setting_checkbox_yes) : panel.context.getDrawable(R.drawable.float_setting_checkbox_no));

      // Button colours are set in onShow because the dialog's buttons are only available to
      // getButton once the dialog is shown.
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override public final void onShow(DialogInterface dialog1) {
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(panel.context.getResources().getColor(R.color.colorAccent));
          dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(panel.context.getResources().getColor(R.color.colorAccent));
          dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(panel.context.getResources().getColor(R.color.colorAccent));
        }
      });
    }
    DialogUtil.showDialog(dialog);
  }

  /**
   * These three flags are passed to resetWeapons in this order: intensity, adjustment, figure.
   */
  public boolean resetIntensity;
  public boolean resetAdjustment;
  public boolean resetFigure;
}
