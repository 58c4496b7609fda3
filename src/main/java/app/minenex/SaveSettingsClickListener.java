package app.minenex;

import android.content.Context;
import android.content.DialogInterface;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;
import prefs.PrefsHelper;
import com.google.gson.Gson;

// Save (ok) handler: writes all dialog values to the settings stores, then refreshes the overlay,
// the input client and the weapon detector.
public final class SaveSettingsClickListener implements DialogInterface.OnClickListener{
	private final WeaponDetectorClient client;
	private final DetectSettingsDialogListener outer;
	private final OverlayManager overlay;

	public SaveSettingsClickListener(DetectSettingsDialogListener outer, WeaponDetectorClient client, OverlayManager overlay) {
		this.outer = outer;
		this.client = client;
		this.overlay = overlay;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameSettings settings = GameSettings.getInstance();
		OverlayManager overlayManager = OverlayManager.getInstance();
		DbManager profile = DbManager.getInstance();
		InputClient input = InputClient.getInstance();
		// detector values are only saved while the detector is available
		if(WeaponDetectorClient.getInstance().isConnected()){
			profile.setWeaponDetectorFactor(outer.sensitivity, outer.settingsKey);
			profile.setSightFigureDetectorFactor(outer.sightFigureSensitivity, outer.settingsKey);
			profile.setWeaponDetectorSize(outer.detectSize, outer.settingsKey);
			// Booleans are stored as 1 or 0.
			DbManager.getInstance().setShowWeaponShape(outer.detectShape ? 1 : 0, outer.settingsKey);
			DbManager.getInstance().setSightOnByLongPress(outer.sightOnByLongPress ? 1 : 0, outer.settingsKey);
			DbManager.getInstance().setShowMarkers(outer.showMarkers ? 1 : 0, outer.settingsKey);
			DbManager.getInstance().setMarkerAdjustFactor(outer.markerAdjustFactor, outer.settingsKey);
			DbManager.getInstance().setHandMoveFactor(outer.handMoveFactor, outer.settingsKey);
			DbManager.getInstance().setAutoWeaponCanAutoClick(outer.autoWeaponCanAutoClick ? 1 : 0, outer.settingsKey);
			GameSettings.setSeparateIntensity(outer.settingsKey, outer.separateIntensity);
			GameSettings.setStopAssistOnSightOff(outer.settingsKey, outer.stopAssistOnSightOff);
			GameSettings.setAutoResetAccessoryStatus(outer.settingsKey, outer.autoResetAccessoryStatus);
			GameSettings.setMouseUpNoMoveTime(outer.muteUpNoMoveTime, outer.settingsKey);
			GameSettings.setMouseUpWhenNoMove(outer.settingsKey, outer.mouseUpWhenNoMove);
			DbManager.getInstance().setAutoResolution(outer.autoMouseResolution ? 1 : 0, outer.settingsKey);
			// The whole resolution array is stored as one encoded value under settingsKey.
			DbManager.getInstance().setAutoResolutionLevels(outer.settingsKey, new Gson().toJson(outer.autoMouseResolutions));
		}
		// Everything from here is saved whether or not the detector is connected.
		settings.preferences.edit().putFloat("detect_rate", outer.detectRate).apply();
		PrefsHelper.put(settings.preferences, "weapon_vibrate", outer.weaponVibrate);
		PrefsHelper.put(settings.preferences, "accessory_vibrate", outer.accessoryVibrate);
		PrefsHelper.put(settings.preferences, "vibrate_intensity", outer.vibrateIntensity);
		String key = outer.settingsKey;
		boolean showMiniInfo = outer.showMiniInfo;
		DbManager profileSettings = DbManager.getInstance();
		// Read-modify-write keeps the other bits, e.g. flags 0x005 with the switch on becomes
		// 0x205, off stays 0x005.
		int flags = profileSettings.getMiniInfo(key);
		// bit 0x200 holds the mini-info switch
		profileSettings.setMiniInfo(showMiniInfo ? flags | 0x200 : flags & ~0x200, key);
		GameSettings.setFlag(64, outer.settingsKey, outer.miniInfoFps);
		GameSettings.setFlag(128, outer.settingsKey, outer.miniInfoApm);
		GameSettings.setFlag(1, outer.settingsKey, outer.miniInfoCpuTemp);
		GameSettings.setFlag(256, outer.settingsKey, outer.miniInfoBatteryTemp);
		GameSettings.setFlag(2, outer.settingsKey, outer.miniInfoWeaponName);
		GameSettings.setFlag(4, outer.settingsKey, outer.miniInfoSightStatus);
		GameSettings.setFlag(1024, outer.settingsKey, outer.miniInfoAccessoryName);
		GameSettings.setFlag(8, outer.settingsKey, outer.miniInfoFigure);
		GameSettings.setFlag(16, outer.settingsKey, outer.miniInfoIntensity);
		GameSettings.setFlag(2048, outer.settingsKey, outer.miniInfoDetector);
		GameSettings.setFlag(4096, outer.settingsKey, outer.miniInfoAutoClick);
		// a changed bit 32 drops the current info panel
		if(outer.miniInfoFixed != GameSettings.isFlagSet(32, outer.settingsKey)){
			GameSettings.setFlag(32, outer.settingsKey, outer.miniInfoFixed);
			FloatingPanel panel = overlayManager.infoPanel;
			if(panel != null){
				overlayManager.removePanel(panel);
				overlayManager.infoPanel = null;
				overlayManager.infoPanelData = null;
			}
		}
		PrefsHelper.put(settings.preferences, "sight_chooser", outer.sightChooser);
		PrefsHelper.put(settings.preferences, "sight_chooser_alpha", outer.sightChooserAlpha);
		DbManager.getInstance().setShowCrosshairs(outer.showCrosshairs ? 1 : 0, outer.settingsKey);
		PrefsHelper.put(settings.preferences, "crosshairs_style", outer.crosshairStyle);
		PrefsHelper.put(settings.preferences, "crosshairs_color", outer.crosshairColor);
		settings.preferences.edit().putFloat("crosshairs_size", outer.crosshairSize).apply();
		// Crosshair offsets and the sensitivities below use profileKey, not settingsKey.
		DbManager.getInstance().setCrosshairsX(outer.crosshairX, outer.profileKey);
		DbManager.getInstance().setCrosshairsY(outer.crosshairY, outer.profileKey);
		PrefsHelper.put(settings.preferences, "crosshairs_auto", outer.crosshairAuto);
		GameSettings.setSimulatorQuickPause(outer.profileKey, outer.simulatorQuickPause);
		GameSettings.setGlobalSensitivity(outer.gameSensitivityGlobal, outer.profileKey);
		GameSettings.setUserSensitivity(outer.profileKey, outer.gameSensitivityGlobalUser);
		GameSettings.setBagRegionMode2(outer.profileKey, outer.bagRegionMode2);
		// Refreshes run after every write so the overlay, input client and detector read the new
		// values.
		overlayManager.refresh();
		overlayManager.refreshPanels();
		// Reload comes before loadProfile so the profile is applied to freshly reloaded input
		// state.
		input.reload();
		input.loadProfile(outer.profileKey);
		client.applySettings();
		overlay.refresh();
		OverlayManager target = overlay;
		Context context = outer.panel.context;
		target.updateVisibility();
		// Config is sent last, after applySettings and the overlay updates.
		client.sendConfig(client.weaponConfig);
	}
}
