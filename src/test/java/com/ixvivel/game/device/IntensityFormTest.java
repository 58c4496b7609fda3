package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.PcConnection;
import com.ixvivel.input.server.InputServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import gameservice.GameService;
import pc.PcHost;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.HttpHelper;
import app.core.ServerUrls;
import codec.QrCodeDecoder;

/**
 * The device panel's intensity presets and the form that exports the PC's intensity, from the
 * main screen, with a mouse linked to the PC stand-in (behind the input-server stand-in) and the
 * game-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IntensityFormTest {
    private static final String MOUSE = DeviceListPanel.MOUSE;
    private Application app;
    private InputServer server;
    private MainActivity main;

    @BeforeClass
    public static void startService() throws Exception {
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
    }

    @AfterClass
    public static void stopService() {
        GameService.stop();
    }

    @Before
    public void setUp() throws Exception {
        // a link of its own, whose writer holds this test's input client (an earlier test may have replaced it)
        PcConnection.instance = null;
        app = RuntimeEnvironment.getApplication();
        server = InputServer.start(app, InputServer.PORT);
        assertTrue(InputClient.getInstance().connect(true));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.reportDevice(2, "Mouse", "AA:BB:CC:DD:EE:02");
        shadowOf(Looper.getMainLooper()).idle();
        PcHost.connect();
        await(() -> PcConnection.getInstance().connected);
    }

    @After
    public void tearDown() {
        PcConnection.getInstance().connected = false;
        PcHost.reset();
        InputServer.stop();
        InputClient.getInstance().reset();
        Device.getInstance().devices.clear();
        WeaponDetectorClient.getInstance().intensities.clear();
        ((List) QrCodeDecoder.getListInstance().state).clear();
    }

    @Test
    public void fetchedPresetIsAppliedOnThePcAndAnotherDeleted() throws Exception {
        // two presets another user published for the PC's game
        String url = ServerUrls.intensityUrl(MOUSE, false, null, false, false);
        HttpHelper.post(url, null, preset("Sniper", 80, 0).toString());
        HttpHelper.post(url, null, preset("Spray", 30, 0).toString());
        RecyclerView list = main.findViewById(R.id.intensity_list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.intensity_empty).getVisibility());
        // pulled down: the layout calls its refresh listener
        SmartRefreshLayout refresh = main.findViewById(R.id.intensity_refresh);
        ((OnRefreshListener) ReflectionHelpers.getField(refresh, "mRefreshListener")).onRefresh(refresh);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.intensity_empty).getVisibility());

        row(list, "Sniper").findViewById(R.id.apply).performClick();
        await(() -> PcHost.intensity == 80);
        assertEquals(12, server.deviceCommands.get(2).get(InputClient.CMD_WRITE_DEVICE).data[0]);

        row(list, "Spray").findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.intensity_delete_confirm), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.intensity_deleted, "Spray"), latestToast());
    }

    @Test
    public void intensityUploadedUnderANameIsSharedAsTextAndQrCode() throws Exception {
        PcHost.intensity = 64;
        main.findViewById(R.id.intensity_share).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown()) {
            // offline: share or upload is asked first
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        fill(dialog, "Ranked", "Ann", "for ranked games");
        await(() -> app.getString(R.string.select_share_type).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());

        choice.clickOnItem(0);
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        String code = text.substring(text.lastIndexOf(' ') + 1).trim();
        assertTrue(text.startsWith(app.getString(R.string.intensity_share_data, "Ranked", "Ann", "for ranked games", "", "")));
        // kept with the account's shares (an earlier test's may be listed too)
        AccountManager.ConfigEntry entry = AccountManager.getInstance().sharedConfigs.stream().filter(e -> code.equals(e.key)).findFirst().get();
        assertEquals("Ann", entry.author);
        // the service hands the preset out by its code, with the PC's intensity
        JSONArray shared = new JSONArray(HttpHelper.get(ServerUrls.intensityUrl(MOUSE, false, code, false, false), null));
        assertEquals(64, shared.getJSONObject(0).getJSONArray("data").getJSONObject(0).getInt("assistIntensity"));
        assertEquals("Ranked", shared.getJSONObject(0).getString("name"));

        choice.clickOnItem(1);
        AlertDialog qr = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.intensity_share), shadowOf(qr).getTitle().toString());
        assertTrue(((ImageView) qr.findViewById(R.id.qrcode)).getDrawable() != null);
    }

    @Test
    public void exportNeedsANameAndKeepsThePresetInTheList() throws Exception {
        main.findViewById(R.id.intensity_export).performClick();
        fill((AlertDialog) ShadowAlertDialog.getLatestDialog(), "", "Ann", "");
        assertEquals(app.getString(R.string.intensity_export_please_input_name), latestToast());

        main.findViewById(R.id.intensity_export).performClick();
        fill((AlertDialog) ShadowAlertDialog.getLatestDialog(), "Mine", "Ann", "");
        await(() -> app.getString(R.string.intensity_exported, "Mine").equals(latestToast()));
        // the empty name sent nothing to the PC; the named one was asked for once
        assertEquals(1, PcHost.received.stream().filter(f -> f.optString("cmd").equals("EXPORT_INTENSITY")).count());
        RecyclerView list = main.findViewById(R.id.intensity_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(PcHost.intensity, WeaponDetectorClient.getInstance().getIntensities(MOUSE)[0].data[0].assistIntensity);
    }

    @Test
    public void lockedIntensityIsWarnedOfAndNotKept() throws Exception {
        PcHost.locked = true;
        main.findViewById(R.id.intensity_export).performClick();
        fill((AlertDialog) ShadowAlertDialog.getLatestDialog(), "Mine", "Ann", "");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.warning).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(app.getString(R.string.intensity_locked_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, WeaponDetectorClient.getInstance().getIntensities(MOUSE).length);
    }

    private static JSONObject preset(String name, int intensity, int locked) throws Exception {
        return new JSONObject().put("name", name).put("locked", locked)
                .put("data", new JSONArray().put(new JSONObject().put("id", PcHost.weaponId).put("assistIntensity", intensity)));
    }

    private void fill(AlertDialog form, String name, String author, String desc) {
        ((EditText) form.findViewById(R.id.edit_name)).setText(name);
        ((EditText) form.findViewById(R.id.edit_author)).setText(author);
        ((EditText) form.findViewById(R.id.edit_desc)).setText(desc);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static String latestToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }
}
