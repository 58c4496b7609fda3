package app.minenex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

import java.util.Locale;

/**
 * Edits the single sight-off ratio stored on the weapon config, not a value for each weapon,
 * through a slider in hundredths.
 */
public final class SightOffClickListener implements View.OnClickListener {
  private final WeaponSettingPanel panel;
  private final WeaponDetectorClient detector;
  private final Button sightOffButton;

  public SightOffClickListener(WeaponSettingPanel panel, WeaponDetectorClient detector, Button sightOffButton) {
    this.panel = panel;
    this.detector = detector;
    this.sightOffButton = sightOffButton;
  }

  @Override public final void onClick(View v) {
    LayoutInflater inflater = LayoutInflater.from(panel.context);

    @SuppressLint("InflateParams") final View factorsView = inflater.inflate(R.layout.edit_sight_off_factors, null);

    // The range runs from 0 to twice the default ratio. For example, a default of 0.5 gives 0–100,
    // and a current ratio of 0.35 starts the slider at 35.
    final ValueSliderView squatSlider = new ValueSliderView(factorsView.findViewById(R.id.sight_off_seekbar), 0, (int) (detector.defaultSightOffRatio * 200), (int) (detector.getSightOffRatio() * 100), 0, new ValueSliderView.ValueCallback() {
      @Override public final String formatValue(int value) {
        return String.format(Locale.getDefault(), "%.2f", value / 100f);
      }

      @Override public final void onValueChanged(int baseValue, int nowValue) {}
    });

    final AlertDialog dialog = new AlertDialog.Builder(panel.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.intensity_sight_off).setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
      @Override public final void onClick(DialogInterface v1, int which) {
        float ratio = squatSlider.getValue() / 100f;
        // Keep the ratio above zero.
        if (0 == ratio) ratio = 1e-6f;
        WeaponConfig config = detector.weaponConfig;
        boolean sight_adjusted = false;
        // If there is no config, nothing is stored or saved. An unchanged ratio also skips the
        // save.
        if (config != null && config.sightOffRatio != ratio) {
          config.sightOffRatio = ratio;
          sight_adjusted = true;
        }

        // A slider value of 0 is stored as 1e-6. That value still passes the > 0 test below, so it
        // gets a star unless the default is exactly 1e-6.
        if (sight_adjusted) {
          detector.scheduleSave();
          panel.updateSelections();

          // A star marks a ratio that differs from the default.
          if (detector.weaponConfig != null && detector.weaponConfig.sightOffRatio > 0 && detector.weaponConfig.sightOffRatio != detector.defaultSightOffRatio) {
            sightOffButton.setText(panel.context.getString(R.string.intensity_sight_off_s) + "*");
          } else {
            sightOffButton.setText(R.string.intensity_sight_off_s);
          }
        }
      }
    }).setNegativeButton(android.R.string.cancel, null).create();
    Window window = dialog.getWindow();
    if (null != window) {
      androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
      dialog.setView(factorsView, 0, 0, 0, 0);

      TextView squatTitleView = factorsView.findViewById(R.id.sight_off_factor_title);
      // The title takes the default ratio as its format argument.
      squatTitleView.setText(panel.context.getString(R.string.intensity_sight_off_factor_title, detector.defaultSightOffRatio));
    }
    DialogUtil.showDialog(dialog);
  }
}
