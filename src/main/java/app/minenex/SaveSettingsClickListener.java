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
		ProfileSettings profile = ProfileSettings.getInstance();
		InputClient input = InputClient.getInstance();
		// detector values are only saved while the detector is available
		if(WeaponDetectorClient.getInstance().isConnected()){
			profile.setDetectSensitivity(outer.detectSensitivity, outer.settingsKey);
			profile.setDetectSmoothing(outer.detectSmoothing, outer.settingsKey);
			profile.setDetectThreshold(outer.detectThreshold, outer.settingsKey);
			// Booleans are stored as 1 or 0.
			ProfileSettings.getInstance().setDetectScope(outer.detectScope ? 1 : 0, outer.settingsKey);
			ProfileSettings.getInstance().setDetectAttachments(outer.detectAttachments ? 1 : 0, outer.settingsKey);
			ProfileSettings.getInstance().setShowMarkers(outer.showMarkers ? 1 : 0, outer.settingsKey);
			ProfileSettings.getInstance().setMarkerSize(outer.markerSize, outer.settingsKey);
			ProfileSettings.getInstance().setMarkerPosition(outer.markerPosition, outer.settingsKey);
			ProfileSettings.getInstance().setAssistEnabled(outer.assistEnabled ? 1 : 0, outer.settingsKey);
			GameSettings.setAssistStrength(outer.settingsKey, outer.assistStrength);
			GameSettings.setStopAssistOnSightOff(outer.settingsKey, outer.stopAssistOnSightOff);
			GameSettings.setAssistRange(outer.settingsKey, outer.assistRange);
			GameSettings.setMuteUpNoMoveTime(outer.muteUpNoMoveTime, outer.settingsKey);
			GameSettings.setMuteDownNoMoveTime(outer.settingsKey, outer.muteDownNoMoveTime);
			ProfileSettings.getInstance().setAutoMouseResolution(outer.autoMouseResolution ? 1 : 0, outer.settingsKey);
			// The whole resolution array is stored as one encoded value under settingsKey.
			ProfileSettings.getInstance().setAutoMouseResolutions(outer.settingsKey, new Gson().toJson(outer.autoMouseResolutions));
		}
		// Everything from here is saved whether or not the detector is connected.
		settings.preferences.edit().putFloat("detect_rate", outer.detectRate).apply();
		PrefsHelper.put(settings.preferences, "weapon_vibrate", outer.weaponVibrate);
		PrefsHelper.put(settings.preferences, "accessory_vibrate", outer.accessoryVibrate);
		PrefsHelper.put(settings.preferences, "vibrate_intensity", outer.vibrateIntensity);
		String key = outer.settingsKey;
		boolean showMiniInfo = outer.showMiniInfo;
		ProfileSettings profileSettings = ProfileSettings.getInstance();
		// Read-modify-write keeps the other bits, e.g. flags 0x005 with the switch on becomes
		// 0x205, off stays 0x005.
		int flags = profileSettings.getInfoFlags(key);
		// bit 0x200 holds the mini-info switch
		profileSettings.setInfoFlags(showMiniInfo ? flags | 0x200 : flags & ~0x200, key);
		GameSettings.setFlag(64, outer.settingsKey, outer.infoBit64);
		GameSettings.setFlag(128, outer.settingsKey, outer.infoBit128);
		GameSettings.setFlag(1, outer.settingsKey, outer.infoBit1);
		GameSettings.setFlag(256, outer.settingsKey, outer.infoBit256);
		GameSettings.setFlag(2, outer.settingsKey, outer.infoBit2);
		GameSettings.setFlag(4, outer.settingsKey, outer.infoBit4);
		GameSettings.setFlag(1024, outer.settingsKey, outer.infoBit1024);
		GameSettings.setFlag(8, outer.settingsKey, outer.infoBit8);
		GameSettings.setFlag(16, outer.settingsKey, outer.infoBit16);
		GameSettings.setFlag(2048, outer.settingsKey, outer.infoBit2048);
		GameSettings.setFlag(4096, outer.settingsKey, outer.infoBit4096);
		// a changed bit 32 drops the current info panel
		if(outer.infoBit32 != GameSettings.isFlagSet(32, outer.settingsKey)){
			GameSettings.setFlag(32, outer.settingsKey, outer.infoBit32);
			FloatingPanel panel = overlayManager.infoPanel;
			if(panel != null){
				overlayManager.removePanel(panel);
				overlayManager.infoPanel = null;
				overlayManager.infoPanelData = null;
			}
		}
		PrefsHelper.put(settings.preferences, "sight_chooser", outer.sightChooser);
		PrefsHelper.put(settings.preferences, "sight_chooser_alpha", outer.sightChooserAlpha);
		ProfileSettings.getInstance().setShowCrosshairs(outer.showCrosshairs ? 1 : 0, outer.settingsKey);
		PrefsHelper.put(settings.preferences, "crosshairs_style", outer.crosshairStyle);
		PrefsHelper.put(settings.preferences, "crosshairs_color", outer.crosshairColor);
		settings.preferences.edit().putFloat("crosshairs_size", outer.crosshairSize).apply();
		// Crosshair offsets and the sensitivities below use profileKey, not settingsKey.
		ProfileSettings.getInstance().setCrosshairX(outer.crosshairX, outer.profileKey);
		ProfileSettings.getInstance().setCrosshairY(outer.crosshairY, outer.profileKey);
		PrefsHelper.put(settings.preferences, "crosshairs_auto", outer.crosshairAuto);
		GameSettings.setScopeSensitivity(outer.profileKey, outer.scopeSensitivity);
		GameSettings.setAdsSensitivity(outer.adsSensitivity, outer.profileKey);
		GameSettings.setHipSensitivity(outer.profileKey, outer.hipSensitivity);
		GameSettings.setFireSensitivity(outer.profileKey, outer.fireSensitivity);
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
		Context context = outer.dialog.context;
		target.updateVisibility();
		// Config is sent last, after applySettings and the overlay updates.
		client.sendConfig(client.config);
	}
}
