/*
 * Once the reset dialog is confirmed, copies each bag's title position, first hash, slot positions
 * and factors back from the default config. It then rebuilds the bag infos, schedules a save and
 * turns detection back on. Only indices present in both bag arrays are copied.
 */
package app.minenex;

import android.content.DialogInterface;
import android.graphics.Rect;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

public final class ResetPositionConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        WeaponDetectorClient wdc = WeaponDetectorClient.getInstance();
        for (int i = 0; i < wdc.weaponConfig.bags.length && i < wdc.defaultConfig.bags.length; ++i) {
            WeaponConfig.BagInfo defaultConfig = wdc.defaultConfig.bags[i];
            // A new Rect keeps later edits to the current config from changing the default's
            // rectangle.
            wdc.weaponConfig.bags[i].title.position = new Rect(defaultConfig.title.position);
            // The hash array is cut back to the default's first entry alone, dropping any appended
            // hash.
            wdc.weaponConfig.bags[i].title.hash = new String[]{defaultConfig.title.hash[0]};
            // The slot loops run to the default's lengths, so the current bag's first and second
            // arrays must be at least as long.
            for (int j = 0; j < defaultConfig.first.length; ++j) {
                wdc.weaponConfig.bags[i].first[j].position = new Rect(defaultConfig.first[j].position);
                wdc.weaponConfig.bags[i].first[j].mode2Factor = defaultConfig.first[j].mode2Factor;
            }
            for (int j = 0; j < defaultConfig.second.length; ++j) {
                wdc.weaponConfig.bags[i].second[j].position = new Rect(defaultConfig.second[j].position);
                wdc.weaponConfig.bags[i].second[j].mode2Factor = defaultConfig.second[j].mode2Factor;
            }
            wdc.weaponConfig.bags[i].resetAdjusted();
        }
        // Set to null before initBagInfos runs.
        wdc.bagInfos = null;
        wdc.initBagInfos();
        wdc.scheduleSave();
        wdc.enableWeaponDetect(true, null, null, null, null, null, true);
    }
}
