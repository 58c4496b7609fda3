/*
 * Creates a new config under the typed name when that name is not yet used for this game and
 * device config. It inserts the config and keeps its id and name in saveView.savedConfig. It then
 * binds the config to the device and writes a key row per non-null entry. Last, it updates the
 * config panel label, closes the save view and shows a success message.
 */
package app.minenex;

import android.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceManager;

public final class ApplyClickListener implements View.OnClickListener {
    public final SaveConfigView saveView;

    public ApplyClickListener(SaveConfigView saveView) {
        this.saveView = saveView;
    }

    @Override
    public final void onClick(View view) {

        // With no new config to create and no entries, the click is ignored.
        if(!this.saveView.isNewConfig && this.saveView.entries == null)
            return;

        String input = this.saveView.titleEdit.getText().toString();
        // Names are compared and stored trimmed, so " Map " and "Map" are the same name; a blank
        // name stops here.
        if(input == null || TextUtils.isEmpty(input.trim())) return;

        DeviceManager deviceManager = DeviceManager.getInstance();
        String gameName = GameConfig.getInstance().currentName;
        // A taken name only reveals the cover, which HideClickListener hides again; nothing is
        // written.
        if(DbManager.getInstance().hasConfig(gameName, deviceManager.getConfigName(), input.trim())) {
            saveView.coverLayout.setVisibility(View.VISIBLE);

		} else {
        	// The entered name is new: create a config for it
			DbManager configDatabase = DbManager.getInstance();
			String configName = deviceManager.getConfigName();
			String inputTrimmed =  input.trim();
			// The long row id is cast to int to fit savedConfig, which every later step reads.
			long entryId = configDatabase.insertConfig(configName, gameName, inputTrimmed, 0, "", "");
			saveView.savedConfig = new Pair<>((int) entryId, inputTrimmed);


			// Associate the new config with the current device
			DbManager database = DbManager.getInstance();
			String deviceConfigName = deviceManager.getConfigName();
			String deviceName = deviceManager.getDeviceName();
			int id = saveView.savedConfig.first;

			database.bindDevice(id, deviceConfigName, deviceName, gameName);

			// Store the current key mapping so the new config isn't empty
       		MacroSlot slot = new MacroSlot();
      		String savedName = null;

        	if(saveView.entries != null) {
            // One slot is reused, with the same label and index on each pass; setMapping replaces
            // the mapping before each insert.
            for(int i = 0; i < saveView.entries.size(); ++i) {
                MouseConfig entry = saveView.entries.get(i);
                    if(entry != null) {
                        slot.label = gameName;
                        slot.index = (int) saveView.savedConfig.first;
                        savedName = saveView.savedConfig.second;
                        slot.setMapping(entry);
                        DbManager.getInstance().insertConfigKey(slot);
                }
            }
        }

            OverlayManager overlay = OverlayManager.getInstance();
            String currentConfigName =  saveView.savedConfig.second;
            MineNexView configPanel = overlay.configPanel;
            // The label is only updated when a config panel exists.
            if(configPanel != null && currentConfigName != null) {
                configPanel.currentConfigText.setText(String.format(configPanel.context.getResources().getString(R.string.current_config),
                        currentConfigName));
            }
            saveView.close(false);
            OverlayManager.getInstance().showMessage(saveView.context, saveView.context.getResources().getString(R.string.save_success), true);
        }
    }
}
