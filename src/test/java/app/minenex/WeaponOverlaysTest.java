package app.minenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.RaApplication;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;
import com.ixvivel.input.server.InputServer;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.HttpHelper;
import app.core.ServerUrls;
import gameservice.GameService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The weapon, intensity and settings overlays from the app's start (RaApplication) against the
 * input-server and game-service stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class WeaponOverlaysTest {
    public static final String GAME = "com.example.shooter";
    private RaApplication app;

    @Before
    public void startStandIns() throws Exception {
        app = (RaApplication) RuntimeEnvironment.getApplication();
        // the singletons a test before this one left hold its store and windows
        DbManager.instance = new DbManager(app);
        OverlayManager overlays = OverlayManager.getInstance();
        overlays.windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        overlays.guideRoot = null;
        overlays.menuView = null;
        overlays.panelHolder = null;
        overlays.dotHolder = null;
        InputServer.start(app, InputServer.PORT);
        assertTrue(InputClient.getInstance().connect(true));
        OverlayJobsTest.openGame(GAME);
    }

    @After
    public void stopStandIns() {
        GameService.stop();
        OverlayManager.instance = null;
        InputServer.stop();
        InputClient.getInstance().reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings from the main menu: OK stores them and hands them to the input server; reset restores them there too. */
    @Test
    public void settingChangedInDialogReachesInputServer() {
        BigFloatView menu = new BigFloatView(app);
        menu.findViewById(R.id.ll_function_4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(R.id.seekbar).getRootView();
        // the first slider is the detection rate, 4.0 by default
        View rate = (View) dialog.findViewById(R.id.seekbar).getParent();
        rate.findViewById(R.id.plus).performClick();
        assertEquals("4.1", ((TextView) rate.findViewById(R.id.ratio)).getText().toString());
        CheckBox fps = (CheckBox) findText(content, app.getString(R.string.detect_info_fps));
        boolean fpsShown = fps.isChecked();
        fps.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(4.1, ((Number) InputServer.instance.getParam("detect_rate")).doubleValue(), 0.001);
        assertEquals(!fpsShown, GameSettings.isFlagSet(64, GAME));

        menu.findViewById(R.id.ll_function_4).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("4.1", ((TextView) again.findViewById(R.id.ratio)).getText().toString());
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4f, GameSettings.getInstance().preferences.getFloat("detect_rate", 0), 0f);
        assertEquals(4.0, ((Number) InputServer.instance.getParam("detect_rate")).doubleValue(), 0.001);
        assertEquals(7966, DbManager.getInstance().getMiniInfo(GAME));
    }

    /** The game's weapon data with two weapons, AK and M4, as the main screen downloads it for the game in front. */
    static WeaponDetectorClient loadWeapons() throws Exception {
        return com.ixvivel.game.DownloadJobsTest.downloadWeapons(GAME, "AK", "M4");
    }

    /**
     * The input server reports the weapon in hand; a gamepad connected brings the mini-info over
     * the game, and the user's tap on it opens the weapon panel.
     */
    static WeaponSettingPanel openPanel(int weapon) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ixvivel.input.api.action.WEAPON_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_WEAPON_ID, weapon));
        InputServer.instance.reportDevice(1, "Gamepad", "AA:BB:CC:DD:EE:01");
        idle();
        OverlayJobsTest.tap(OverlayManager.getInstance().hintAnchor);
        return OverlayManager.getInstance().guideRoot;
    }

    /**
     * The weapon panel lists the two weapons of the weapon data downloaded; an intensity set for
     * each is stored and is there after a restart.
     */
    @Test
    public void intensitiesOfTwoWeaponsSurviveRestart() throws Exception {
        loadWeapons();
        WeaponSettingPanel panel = openPanel(1);
        assertEquals(2, panel.weaponList.getCount());
        assertEquals("AK", panel.weaponList.getItemAtPosition(0));
        assertEquals("M4", panel.weaponList.getItemAtPosition(1));
        assertEquals(1, panel.weaponIndex);
        panel.intensitySlider.seekBar.setProgress(62);
        panel.weaponList.performItemClick(null, 1, 1);
        assertEquals(2, panel.weaponIndex);
        assertEquals(50, panel.intensitySlider.getValue());
        panel.intensitySlider.plusButton.performClick();

        WeaponDetectorClient.instance = null;
        DbManager.instance = new DbManager(app);
        WeaponDetectorClient restarted = WeaponDetectorClient.getInstance();
        restarted.context = app;
        restarted.loadWeaponConfig(GAME, false, false);
        assertEquals(62, restarted.getAssistIntensity(1));
        assertEquals(51, restarted.getAssistIntensity(2));
    }

    /**
     * With an accessory picked in each of the weapon panel's four lists, the intensity set is the
     * weapon's with those accessories; the weapon's own stays.
     */
    @Test
    public void intensitySetForChosenAccessories() throws Exception {
        WeaponDetectorClient client = com.ixvivel.game.DownloadJobsTest.downloadWeapons(GAME,
                new String[][]{{"Red dot", "4x"}, {"Stock"}, {"Vertical", "Angled"}, {"Compensator"}}, "AK", "M4");
        WeaponSettingPanel panel = openPanel(1);
        assertEquals("4x", panel.accessoryLists[0].getItemAtPosition(2));
        assertEquals("Angled", panel.accessoryLists[2].getItemAtPosition(2));
        int[] picks = {2, 1, 2, 1};
        for (int i = 0; i < 4; i++) {
            panel.accessoryLists[i].performItemClick(null, picks[i], picks[i]);
        }
        panel.intensitySlider.seekBar.setProgress(80);
        // 4x, Stock, Angled, Compensator
        WeaponDetectorClient.AccessoryIndices chosen = new WeaponDetectorClient.AccessoryIndices();
        chosen.firstAccessory = 1;
        chosen.secondAccessory = 0;
        chosen.thirdAccessory = 1;
        chosen.fourthAccessory = 0;
        assertEquals(80, client.getIntensity(1, chosen));
        assertEquals(50, client.getAssistIntensity(1));
    }

    /**
     * Presets from the weapon panel: an upload without a name is refused as the panel refuses it;
     * one named is uploaded to the game service, and the pull to refresh of the import list
     * brings it back to apply.
     */
    @Test
    public void presetUploadedUnderNameIsImportedBack() throws Exception {
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
        try {
            WeaponDetectorClient client = loadWeapons();
            OverlayManager overlays = OverlayManager.getInstance();
            openPanel(1);
            client.getWeaponInfo(1).assistIntensity = 70;
            findText(overlays.guideRoot, app.getString(R.string.intensity_upload_s)).performClick();
            ControlView export = overlays.panelHolder;
            export.findViewById(R.id.tv_ok).performClick();
            assertEquals(app.getString(R.string.intensity_export_please_input_name), export.noticeText.getText().toString());
            assertSame(export, overlays.panelHolder);
            assertEquals("[]", HttpHelper.get(ServerUrls.intensityUrl(GAME, false, null, false, false), null));

            export.nameEdit.setText("Mine");
            export.findViewById(R.id.tv_ok).performClick();
            await(() -> overlays.dotHolder != null);
            assertEquals(app.getString(R.string.intensity_uploaded, "Mine"),
                    ((TextView) overlays.dotHolder.findViewById(R.id.tv_content)).getText().toString());

            client.getWeaponInfo(1).assistIntensity = 10;
            findText(overlays.guideRoot, app.getString(R.string.intensity_import_s)).performClick();
            IntensityImportView list = overlays.menuView;
            await(() -> list.intensities != null && list.intensities.length == 1);
            assertEquals("Mine", list.intensities[0].name);
            assertTrue(list.intensities[0].downloaded);
            RecyclerView rows = list.findViewById(R.id.list);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1000, 1000);
            rows.getChildAt(0).findViewById(R.id.apply).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(70, client.getAssistIntensity(1));
        } finally {
            GameService.stop();
        }
    }

    /** The assist curve from the weapon panel times the input server's assist of a shot. */
    @Test
    public void assistPanelShowsTheAssistTime() throws Exception {
        loadWeapons();
        OverlayManager overlays = OverlayManager.getInstance();
        openPanel(2);
        findText(overlays.guideRoot, app.getString(R.string.weapon_assist_curve)).performClick();
        idle();
        assertEquals("M4", ((TextView) overlays.floatLayer.findViewById(R.id.weapon_name)).getText().toString());
        assertTrue(InputClient.getInstance().attachedLayer1);
        InputServer.instance.assist(1000, 1250);
        idle();
        assertEquals("250 ms", ((TextView) overlays.floatLayer.findViewById(R.id.assist_time)).getText().toString());
    }

    /** The accessory calibration, from the weapon panel, saves the bag title the game shows: the input server's hash joins the title's. */
    @Test
    public void bagTitleSavedFromCalibration() throws Exception {
        WeaponDetectorClient client = loadWeapons();
        String shipped = client.weaponConfig.bags[0].title.hash[0];
        InputServer.instance.bagTitle = "Backpack";
        OverlayManager overlays = OverlayManager.getInstance();
        openPanel(1);
        findText(overlays.guideRoot, app.getString(R.string.weapon_accessory_calibration)).performClick();
        idle();
        overlays.bottomPanelView.findViewById(R.id.btn_save_bag_title).performClick();
        String hash = Integer.toHexString("Backpack".hashCode());
        await(() -> client.getBagInfos()[0].title.hash[0].endsWith(hash));
        assertEquals(shipped + "|" + hash, client.getBagInfos()[0].title.hash[0]);
        client.loadWeaponConfig(GAME, false, false);
        assertEquals(shipped + "|" + hash, client.weaponConfig.bags[0].title.hash[0]);
    }

    /**
     * Apply in the accessory calibration keeps the hash the detector took of the accessory on the
     * bag screen (guide mode) for the value picked: here the first slot's sight, its first value.
     */
    @Test
    public void accessoryCalibrationAppliesTheDetectedHash() throws Exception {
        WeaponDetectorClient client = com.ixvivel.game.DownloadJobsTest.downloadWeapons(GAME, new String[][]{
                {"S1", "S2", "S3", "S4", "S5", "S6"}, {"B1", "B2", "B3"}, {"G1", "G2", "G3", "G4", "G5"}, {"M1", "M2", "M3"}}, "AK", "M4");
        OverlayManager overlays = OverlayManager.getInstance();
        openPanel(1);
        findText(overlays.guideRoot, app.getString(R.string.weapon_accessory_calibration)).performClick();
        idle();
        app.sendBroadcast(new Intent("com.ixvivel.input.api.action.ACCESSORY_CHANGED")
                .putExtra(WeaponDetectorClient.EXTRA_ACCESSORY, "0,0,0,0,-1,1|-1,-1,-1,-1,-1,2")
                .putExtra("com.ixvivel.input.api.extra.HASH", "5a5a,,,,,|,,,,,"));
        idle();
        AccessoryCalibrationView view = (AccessoryCalibrationView) overlays.bottomPanelView;
        for (android.widget.ListView list : new android.widget.ListView[]{view.weaponSlotList, view.accessoryList, view.accessoryValueList}) {
            list.performItemClick(null, 0, 0);
        }
        view.findViewById(R.id.btn_apply).performClick();
        assertEquals("||5a5a|", client.getBagInfos()[0].first[0].hash[0]);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The weapon list: a new weapon's rename to a taken name is refused; a key pressed on the device becomes its shortcut. */
    @Test
    public void weaponListRefusesDuplicateNameAndStoresCapturedShortcut() throws Exception {
        WeaponDetectorClient client = loadWeapons();
        InputServer.instance.reportDevice(1, "Gamepad", "AA:BB:CC:DD:EE:01");
        idle();
        com.ixvivel.game.util.DeviceManager.getInstance().deviceIndex = 1;
        OverlayManager.getInstance().showWeaponList(null, null, null);
        com.ixvivel.game.floatview.WeaponSelectView list = OverlayManager.getInstance().floatCanvas;
        list.findViewById(R.id.create).performClick();
        RecyclerView rows = list.findViewById(R.id.list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1000);
        assertEquals(3, rows.getChildCount());
        View added = rows.getChildAt(2);
        int id = client.getAvailableWeapons()[2].id;

        added.findViewById(R.id.rename).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.editText)).setText("AK");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.weapon), client.getWeaponInfo(id).name.substring(0, app.getString(R.string.weapon).length()));

        added.findViewById(R.id.select_key).performClick();
        assertTrue(InputServer.instance.press(1, 96, true));
        idle();
        list.findViewById(R.id.tv_ok).performClick();
        WeaponDetectorClient.instance = null;
        WeaponDetectorClient restarted = WeaponDetectorClient.getInstance();
        restarted.context = app;
        restarted.loadWeaponConfig(GAME, false, false);
        assertEquals("A", restarted.getWeaponInfo(id).shortcut);
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
