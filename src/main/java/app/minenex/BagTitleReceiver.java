/*
 * Handles a broadcast that carries a hash and appends it to the title hash of each bag held by the
 * detector client. It then schedules a save and turns weapon detection back on. The prefix comes
 * from the last config's bag info for this phone model, so when there is none, no bag changes.
 */
package app.minenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

public final class BagTitleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents with no action are ignored.
        if (action == null) {
            return;
        }
        if (action.equals("com.ixvivel.input.api.action.BAG_TITLE")) {
            String hash = intent.getStringExtra("com.ixvivel.input.api.extra.HASH");
            // Without the hash extra, nothing is written, saved or re-enabled.
            if (hash != null) {
                for (WeaponConfig.BagInfo bagInfo : WeaponDetectorClient.getInstance().getBagInfos()) {
                    // The template list has zero or one entry, and each bag's first hash slot is
                    // rebuilt from the template, not from its current value. Repeated broadcasts
                    // therefore replace the appended hash instead of stacking it: template "a"
                    // with hash "b" gives "a|b" every time.
                    for (WeaponConfig.BagInfo bagTemplate : createList(WeaponDetectorClient.getInstance())) {
                        bagInfo.title.hash[0] = bagTemplate.title.hash[0] + "|" + hash;
                    }
                }
                // The save and re-enable run even when no bag was changed.
                WeaponDetectorClient.getInstance().scheduleSave();
                WeaponDetectorClient.getInstance().enableWeaponDetect(true, null, null, null, null, null, true);
            }
        }
    }

    // 上次配置中当前机型的背包信息；没有上次配置时为空数组
    private WeaponConfig.BagInfo[] createList(WeaponDetectorClient wdc) {
        if (wdc.defaultConfig != null) {
            WeaponConfig.BagInfo bagInfo = wdc.defaultConfig.getBagInfo(wdc.getPhoneInfoId());
            return bagInfo != null ? new WeaponConfig.BagInfo[]{bagInfo} : new WeaponConfig.BagInfo[0];
        }
        return new WeaponConfig.BagInfo[0];
    }
}
