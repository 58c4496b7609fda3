package app.minenex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

import java.util.Locale;

/**
 * Opens a dialog that edits the current weapon's squat and voldemort factors as slider values in
 * hundredths. Nothing is stored until Apply is pressed.
 */
public final class FactorsDialogClickListener implements View.OnClickListener {
  /**
   * These are fields, not locals, so that each slider's callback can read the other slider's
   * current value.
   */
  public ValueSliderView voldemortSlider;
  public ValueSliderView squatSlider;
  private final WeaponSettingPanel panel;
  private final WeaponDetectorClient detector;

  public FactorsDialogClickListener(WeaponSettingPanel panel, WeaponDetectorClient detector) {
    this.panel = panel;
    this.detector = detector;
  }

  @Override public final void onClick(View v) {
    LayoutInflater inflater = LayoutInflater.from(panel.context);

    @SuppressLint("InflateParams") final View factorsView = inflater.inflate(R.layout.edit_squat_voldemort_factors, null);
    final TextView figureView = factorsView.findViewById(R.id.figure_factor_weapon);

    final int assistIntensity = detector.getAssistIntensity(panel.weaponIndex);

    // The range runs from 0 to twice the default factor, in hundredths. For example, a default of
    // 1.5 gives 0–300, and a stored factor of 1.2 starts the slider at 120.
    squatSlider = new ValueSliderView(factorsView.findViewById(R.id.squat_seekbar), 0, (int) (detector.defaultSquatFactor * 200), (int) (detector.getSquatFactor(panel.weaponIndex, -1, -1, -1, -1) * 100), 0, new ValueSliderView.ValueCallback() {
      @Override public final String formatValue(int value) {
        return String.format(Locale.getDefault(), "%.2f", value / 100f);
      }

      @Override public final void onValueChanged(int baseValue, int nowValue) {
        // The preview shows the base intensity and that intensity scaled by each factor. For
        // example, intensity 80 with the slider at 125 shows (int)(80 * 1.25) = 100.
        figureView.setText(Html.fromHtml(panel.context.getString(R.string.intensity_figure_factor_weapon, detector.getWeaponShortName(panel.weaponIndex), assistIntensity, (int) (assistIntensity * squatSlider.getValue() / 100f), (int) (assistIntensity * voldemortSlider.getValue() / 100f))));
      }
    });

    voldemortSlider = new ValueSliderView(factorsView.findViewById(R.id.voldemort_seekbar), 0, (int) (detector.defaultFactor * 200), (int) (detector.getWeaponFactor(panel.weaponIndex, -1, -1, -1, -1) * 100), 0, new ValueSliderView.ValueCallback() {
      @Override public final String formatValue(int value) {
        return String.format(Locale.getDefault(), "%.2f", value / 100f);
      }

      @Override public final void onValueChanged(int baseValue, int nowValue) {
        figureView.setText(Html.fromHtml(panel.context.getString(R.string.intensity_figure_factor_weapon, detector.getWeaponShortName(panel.weaponIndex), assistIntensity, (int) (assistIntensity * squatSlider.getValue() / 100f), (int) (assistIntensity * voldemortSlider.getValue() / 100f))));
      }
    });

    final AlertDialog dialog = new AlertDialog.Builder(panel.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.intensity_squat_voldemort).setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
      @Override public final void onClick(DialogInterface v1, int which) {
        // Both setters run into locals before the test, so a change from the first cannot stop the
        // second from running. Saving and refreshing happen only if at least one of them reports a
        // change.
        boolean squat = detector.setSquatFactor(panel.weaponIndex, squatSlider.getValue() / 100f, -1, -1, -1, -1);
        boolean voldemort = detector.setVoldemortFactor(panel.weaponIndex, voldemortSlider.getValue() / 100f, -1, -1, -1, -1);

        if (squat || voldemort) {
          detector.scheduleSave();
          panel.updateSelections();
        }
      }
    }).setNegativeButton(android.R.string.cancel, null).create();
    Window window = dialog.getWindow();
    // The custom view, the titles and the first preview are set only when the dialog has a window.
    // Otherwise the dialog is shown without them.
    if (null != window) {
      androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
      dialog.setView(factorsView, 0, 0, 0, 0);

      TextView squatTitleView = factorsView.findViewById(R.id.squat_factor_title);
      squatTitleView.setText(panel.context.getString(R.string.intensity_squat_factor_title, detector.defaultSquatFactor));

      TextView voldemortTitleView = factorsView.findViewById(R.id.voldemort_factor_title);
      voldemortTitleView.setText(panel.context.getString(R.string.intensity_voldemort_factor_title, detector.defaultFactor));

      // Fills the preview before any slider has moved.
      figureView.setText(Html.fromHtml(panel.context.getString(R.string.intensity_figure_factor_weapon, detector.getWeaponShortName(panel.weaponIndex), assistIntensity, (int) (assistIntensity * squatSlider.getValue() / 100f), (int) (assistIntensity * voldemortSlider.getValue() / 100f))));
    }
    DialogUtil.showDialog(dialog);
  }
}
