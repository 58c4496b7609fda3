/*
 * Resets the weapon selected in the panel. It clears the stored intensity for the current
 * accessory combination, restores left and right assist intensity from the default config, and
 * zeroes two factors. It then applies the config when anything was set. A negative panel
 * weaponIndex skips the reset, and the panel runs updateSelections in every case.
 */
package app.minenex;

import android.view.View;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

public final class WeaponResetClickListener implements View.OnClickListener {
    public final WeaponSettingPanel panel;
    public final WeaponDetectorClient client;

    public WeaponResetClickListener(WeaponSettingPanel weaponSettingPanel, WeaponDetectorClient weaponDetectorClient) {
        this.panel = weaponSettingPanel;
        this.client = weaponDetectorClient;
    }

    @Override
    public final void onClick(View view) {
        WeaponDetectorClient weaponDetectorClient = this.client;
        int weaponIndex = panel.weaponIndex;
        if (weaponIndex >= 0) {
            boolean changed = false;
            WeaponDetectorClient.AccessoryIndices indices = weaponDetectorClient.getAccessoryIndices(weaponIndex);
            // modeIndex is read statically from AccessoryIndices, not from the per-weapon indices
            // object.
            int modeIndex = WeaponDetectorClient.AccessoryIndices.modeIndex;
            boolean apply = true;
            // Clear the intensity stored for the currently selected accessory combination
            if (modeIndex >= 0 && indices.firstAccessory >= 0 && indices.secondAccessory >= 0
                    && indices.thirdAccessory >= 0 && indices.fourthAccessory >= 0) {
                WeaponConfig.WeaponInfo selectedInfo = weaponDetectorClient.weaponConfig.getWeaponInfo(weaponIndex);
                int[][][][][] accessoryIntensity = selectedInfo != null ? selectedInfo.accessoryIntensity : null;
                if (accessoryIntensity != null) {
                    // All five indices were checked to be non-negative first; for example, mode 0
                    // with accessories 1,0,2,0 sets accessoryIntensity[0][1][0][2][0] to -1.
                    accessoryIntensity[WeaponDetectorClient.AccessoryIndices.modeIndex][indices.firstAccessory]
                            [indices.secondAccessory][indices.thirdAccessory][indices.fourthAccessory] = -1;
                    changed = true;
                }
            }
            WeaponConfig.WeaponInfo weaponInfo = weaponDetectorClient.weaponConfig.getWeaponInfo(weaponIndex);
            WeaponConfig.WeaponInfo defaultInfo = weaponDetectorClient.defaultConfig.getWeaponInfo(weaponIndex);
            if (weaponInfo != null && defaultInfo != null) {
                int assistIntensityLeft = weaponInfo.assistIntensityLeft;
                int defaultAssistIntensityLeft = defaultInfo.assistIntensityLeft;
                // This counts as a change only when either side differs from its default.
                if (assistIntensityLeft != defaultAssistIntensityLeft
                        || weaponInfo.assistIntensityRight != defaultInfo.assistIntensityRight) {
                    weaponInfo.assistIntensityLeft = defaultAssistIntensityLeft;
                    weaponInfo.assistIntensityRight = defaultInfo.assistIntensityRight;
                    changed = true;
                }
            }
            // The factors are zeroed whenever the info exists, so apply stays true; without the
            // info, applying depends only on the intensity reset.
            if (weaponInfo != null) {
                weaponInfo.squatFactor = 0.0F;
                weaponInfo.voldemortFactor = 0.0F;
            } else {
                apply = changed;
            }
            if (apply) {
                weaponDetectorClient.applyConfig();
            }
        }
        this.panel.updateSelections();
    }
}
