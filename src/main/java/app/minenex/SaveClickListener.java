package app.minenex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;

public final class SaveClickListener implements View.OnClickListener {
    public final SaveConfigView saveView;

    public SaveClickListener(SaveConfigView saveView) {
        this.saveView = saveView;
    }

    @Override
    public final void onClick(View view) {
        // Saves the entries into the config already held in savedConfig, or else into the config
        // of the typed title. The title only has to be non-blank and is not stored here.
        if(saveView.isNewConfig || saveView.entries != null) {
            String input = saveView.titleEdit.getText().toString();
            if(input != null) {
                String trimmed = input.trim();
                if(!TextUtils.isEmpty(trimmed)) {
                    DeviceManager deviceManager = DeviceManager.getInstance();
                    DbManager database = DbManager.getInstance();
                    String configName = deviceManager.getConfigName();
                    String deviceName = deviceManager.getDeviceName();
                    String gameName = GameConfig.getInstance().currentName;
                    if(saveView.savedConfig == null) {
                        // No config is held for this device: the save goes into the config of the
                        // typed name, which the name-taken cover has found.
                        for(Pair<Integer, String> config : database.loadConfigsForGame(configName, gameName)) {
                            if(config.second.equals(trimmed)) {
                                saveView.savedConfig = config;
                            }
                        }
                    }
                    database.bindDevice(saveView.savedConfig.first.intValue(), configName, deviceName, gameName);
                    database = DbManager.getInstance();
                    String currentName = GameConfig.getInstance().currentName;
                    // All keys of that config are deleted first, so entries that were removed or
                    // are filtered out below do not survive the save.
                    database.deleteConfigKeys(saveView.savedConfig.first.intValue());
                    MacroSlot slot = new MacroSlot();
                    slot.label = GameConfig.getInstance().currentName;
                    slot.index = saveView.savedConfig.first.intValue();
                    String savedName = saveView.savedConfig.second;
                    if(saveView.entries != null) {
                        for(int i = 0; i < saveView.entries.size(); ++i) {
                            MouseConfig entry = saveView.entries.get(i);
                            // Only entries that repeat or whose mode is supported are written. One
                            // slot is reused, and each insertConfigKey stores its current mapping.
                            if(entry != null && (entry.isRepeating() || KeyUtils.isKeySupported(null, entry.mode))) {
                                slot.setMapping(entry);
                                DbManager.getInstance().insertConfigKey(slot);
                            }
                        }
                    }

                    // Weapon config is applied only outside simple mapping mode.
                    if(!GameSettings.getInstance().isSimpleMappingKey()) {
                        GameConfig.getInstance().applyWeaponConfig(saveView.context, saveView.entries, deviceManager.deviceIndex);
                    }

                    saveView.close(false);
                    OverlayManager overlay = OverlayManager.getInstance();
                    Context context = saveView.context;
                    overlay.showMessage(context, context.getResources().getString(R.string.save_success), true);
                }
            }
        }

    }
}
