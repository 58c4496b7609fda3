/*
 * Positive-button handler for the reset-defaults confirmation. It writes a fixed set of default
 * values to GameSettings shared preferences, to DbManager and to GameSettings static setters, and
 * keys every per-device write by the deviceKey of the owning DetectSettingsDialogListener. After
 * all the writes it makes InputClient reload and load the listener's profileKey, asks the
 * WeaponDetectorClient to send its status, resets and then shows the overlay, and finally passes
 * the client's enabled value back to it.
 */
package app.minenex;

import android.content.DialogInterface;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;
import util.MathUtil;

/**
 * "恢复默认设置"确认对话框的确定按钮监听，执行实际的恢复默认逻辑。
 */
public final class ResetDefaultsConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Source of deviceKey and profileKey through detectListener, and of the client and overlay
     * that are refreshed after the writes.
     */
    public final ResetDefaultsDialogListener dialogListener;

    public ResetDefaultsConfirmListener(final ResetDefaultsDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final GameSettings gameSettings = GameSettings.getInstance();
        final DbManager configRepository = DbManager.getInstance();

        // Preference edits use apply, which updates the in-memory values at once and writes to
        // disk in the background.
        gameSettings.preferences.edit().putFloat("detect_rate", 4).apply();
        // Each DbManager write targets the deviceKey of the detect listener that opened the
        // dialog.
        configRepository.setWeaponDetectorFactor(0, dialogListener.detectListener.deviceKey);
        configRepository.setSightFigureDetectorFactor(0, dialogListener.detectListener.deviceKey);
        configRepository.setSightOnByLongPress(0, dialogListener.detectListener.deviceKey);
        configRepository.setAutoWeaponCanAutoClick(0, dialogListener.detectListener.deviceKey);
        configRepository.setShowMarkers(0, dialogListener.detectListener.deviceKey);
        configRepository.setAutoResolution(0, dialogListener.detectListener.deviceKey);
        // The levels setting is reset to an empty string, and the four values after it are reset
        // to -1 instead of 0.
        configRepository.setAutoResolutionLevels(dialogListener.detectListener.deviceKey, "");
        configRepository.setHandMoveFactor(-1, dialogListener.detectListener.deviceKey);
        configRepository.setMarkerAdjustFactor(-1, dialogListener.detectListener.deviceKey);
        configRepository.setShowWeaponShape(-1, dialogListener.detectListener.deviceKey);
        configRepository.setWeaponDetectorSize(-1, dialogListener.detectListener.deviceKey);

        // Boolean and int preferences go through the DialogUtil.putBoolean and MathUtil.putInt
        // helpers, with the key names shown.
        DialogUtil.putBoolean(gameSettings.preferences, "sight_chooser", true);
        MathUtil.putInt(gameSettings.preferences, "sight_chooser_alpha", 75);

        DialogUtil.putBoolean(gameSettings.preferences, "weapon_vibrate", false);
        DialogUtil.putBoolean(gameSettings.preferences, "accessory_vibrate", true);
        MathUtil.putInt(gameSettings.preferences, "vibrate_intensity", 10);

        // The mini info value is stored as the literal 7966, and the three crosshair values after
        // it are reset to 0.
        configRepository.setMiniInfo(7966, dialogListener.detectListener.deviceKey);
        configRepository.setShowCrosshairs(0, dialogListener.detectListener.deviceKey);
        configRepository.setCrosshairsX(0, dialogListener.detectListener.deviceKey);
        configRepository.setCrosshairsY(0, dialogListener.detectListener.deviceKey);
        gameSettings.preferences.edit().putFloat("crosshairs_size", 4).apply();
        MathUtil.putInt(gameSettings.preferences, "crosshairs_color", -1);
        DialogUtil.putBoolean(gameSettings.preferences, "crosshairs_auto", false);
        MathUtil.putInt(gameSettings.preferences, "crosshairs_style", 0);

        // These static GameSettings setters take the same deviceKey, though some take it as the
        // first argument and others as the last.
        GameSettings.setSimulatorQuickPause(dialogListener.detectListener.deviceKey, true);
        GameSettings.setGlobalSensitivity(0, dialogListener.detectListener.deviceKey);
        // The sensitivity levels come from GameSettings.getDefaultSensitivityLevels, not from a
        // literal.
        GameSettings.setUserSensitivity(dialogListener.detectListener.deviceKey, GameSettings.getDefaultSensitivityLevels());
        GameSettings.setSeparateIntensity(dialogListener.detectListener.deviceKey, false);
        GameSettings.setAutoResetAccessoryStatus(dialogListener.detectListener.deviceKey, false);
        GameSettings.setStopAssistOnSightOff(dialogListener.detectListener.deviceKey, false);
        GameSettings.setMouseUpWhenNoMove(dialogListener.detectListener.deviceKey, true);
        // 500 is the stored no-move time that pairs with the mouse-up flag set just above.
        GameSettings.setMouseUpNoMoveTime(500, dialogListener.detectListener.deviceKey);
        GameSettings.setBagRegionMode2(dialogListener.detectListener.deviceKey, false);

        // Runs after every write above, so anything it reads from the stored settings already
        // holds the defaults; the input server loads them as after the dialog's OK.
        InputClient.getInstance().reload();
        InputClient.getInstance().loadProfile(dialogListener.detectListener.profileKey);
        dialogListener.client.sendStatus();
        // resetOverlay runs before showStatusOverlay, so the status overlay is shown after the
        // reset.
        dialogListener.overlay.resetOverlay();

        dialogListener.overlay.showStatusOverlay();

        // Passes the client's current enabled value back to applyEnabled, so the current state is
        // applied again and no new one is chosen.
        final WeaponDetectorClient client = dialogListener.client;
        client.applyEnabled(client.enabled);
    }
}
