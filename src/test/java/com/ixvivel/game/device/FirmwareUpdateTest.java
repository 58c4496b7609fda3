package com.ixvivel.game.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.server.InputServer;
import com.liulishuo.okdownload.OkDownloadProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.FileStorage;
import bledevice.SecureDfuDevice;
import bledevice.WchOtaDevice;
import app.core.ServerUrls;
import gameservice.GameService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The firmware update of a connected device from the app's start: the input-server stand-in
 * reports the device, the game-service stand-in publishes its firmware, and the main screen's
 * part (check, then the update screen with DEV_ID and update_now) is done as device.md §5 says.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private static final int DEV_ID = 5;
    private InputServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ServerUrls.server = "http://127.0.0.1:" + GameService.start();
        // the host's part: the providers of the merged manifest are created with the app
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats(FileStorage.getInstance().baseDir(null), 1024, 1024, 1024);
        server = InputServer.start(RuntimeEnvironment.getApplication(), InputServer.PORT);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InputClient client = InputClient.getInstance();
        await(client::isConnected);
    }

    @After
    public void tearDown() {
        InputServer.stop();
        GameService.stop();
        Dfu.instance = null;
        Device.getInstance().devices.clear();
    }

    @Test
    public void bleOtaThroughTheInputServer() throws Exception {
        // not a multiple of the OTA block: the last block holds the rest
        byte[] image = image(200);
        GameService.publishFirmware(new GameService.Firmware("Gamepad BLE", 12, "1.2", "<b>Faster</b>", 0, image));
        connect("Gamepad BLE", 0);
        Dfu dfu = Dfu.getInstance();
        String address = Device.getInstance().findDevice(DEV_ID).getAddress();
        assertTrue(check(dfu, address));

        FirmwareUpdateActivity screen = open(true);
        assertEquals(main.getString(R.string.new_version, "1.2"), text(screen, R.id.new_version));
        assertEquals("Faster", text(screen, R.id.new_version_desc));
        // the metered network asks first, here and again in Dfu.startDownload
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        // the screen hears of the end after the download's own thread has recorded it
        await(() -> dfu.isDownloaded(address) && main.getString(R.string.install).equals(screen.downloadButton.getText().toString()));
        File file = dfu.revisions.get(address).getFile();
        assertEquals(FileStorage.getInstance().baseDir("Gamepad BLE.v1.2.zip"), file);

        screen.downloadButton.performClick();
        await(() -> !dfu.isUpgrading());
        assertArrayEquals(image, server.firmwareImages.get(DEV_ID));
        assertEquals(100, dfu.progress);
        assertTrue(screen.isFinishing());
        assertFalse(file.exists());
        assertTrue(GameSettings.getInstance().preferences.getBoolean(address + "_should_remove_bond", false));
        assertFalse(Device.getInstance().isConnected(DEV_ID));
    }

    @Test
    public void nordicDfu() throws Exception {
        byte[] bin = image(5000);
        byte[] zip = zip("manifest.json", "{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}".getBytes(),
                "app.dat", image(32), "app.bin", bin);
        GameService.publishFirmware(new GameService.Firmware("Gamepad", 12, "1.2", "", 0, zip));
        connect("Gamepad", 0);
        Dfu dfu = Dfu.getInstance();
        String address = Device.getInstance().findDevice(DEV_ID).getAddress();
        assertTrue(check(dfu, address));
        FirmwareUpdateActivity screen = open(false);
        dfu.startDownload(screen, address);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> dfu.isDownloaded(address));

        // the phone's Bluetooth, and the device in its bootloader at that address
        Application app = RuntimeEnvironment.getApplication();
        SecureDfuDevice device = new SecureDfuDevice(bluetooth().getRemoteDevice(address), bin.length);

        screen.downloadButton.performClick();
        // the system runs the service the app started
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DfuService.class, started).create().startCommand(0, 1);
        await(() -> !dfu.isUpgrading());
        assertTrue(device.restarted);
        assertArrayEquals(bin, device.firmware.toByteArray());
        assertTrue(screen.isFinishing());
        assertFalse(GameSettings.getInstance().preferences.getBoolean("upgrade_firmware_failed", false));
    }

    @Test
    public void wchOtaOverTheAppsOwnLink() throws Exception {
        byte[] image = image(200);
        GameService.publishFirmware(new GameService.Firmware("Gamepad", 12, "1.2", "", 0, image));
        connect("Gamepad", 2);
        Dfu dfu = Dfu.getInstance();
        String address = Device.getInstance().findDevice(DEV_ID).getAddress();
        assertTrue(check(dfu, address));
        FirmwareUpdateActivity screen = open(false);
        dfu.startDownload(screen, address);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> dfu.isDownloaded(address));
        // the input server lets go of the device, then the app connects to its OTA service itself
        WchOtaDevice device = new WchOtaDevice(bluetooth().getRemoteDevice(address));

        screen.downloadButton.performClick();
        await(() -> !dfu.isUpgrading());
        assertArrayEquals(image, device.firmware);
        assertEquals(100, dfu.progress);
        assertTrue(screen.isFinishing());
        assertFalse(GameSettings.getInstance().preferences.getBoolean("upgrade_firmware_failed", false));
    }

    @Test
    public void downloadOfAFileTheServiceDoesNotHoldEndsUnstarted() throws Exception {
        GameService.publishFirmware(new GameService.Firmware("Gamepad", 12, "1.2", "", 1, null));
        connect("Gamepad", 0);
        Dfu dfu = Dfu.getInstance();
        String address = Device.getInstance().findDevice(DEV_ID).getAddress();
        assertTrue(check(dfu, address));
        FirmwareUpdateActivity screen = open(false);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.mandatory).getVisibility());

        dfu.startDownload(screen, address);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> !dfu.isAvailable(address) && main.getString(R.string.resume).equals(screen.downloadButton.getText().toString()));
        assertFalse(dfu.isDownloaded(address));
        assertFalse(dfu.revisions.get(address).getFile().exists());

        // back on a mandatory revision closes every screen
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void devicePanelOffersTheUpdateAndOpensItsScreen() throws Exception {
        GameService.publishFirmware(new GameService.Firmware("Gamepad", 12, "1.2", "", 1, null));
        connect("Gamepad", 0);
        // the panel asks for the connected device's firmware; its row offers the update once answered
        await(() -> firmwareButton().getVisibility() == android.view.View.VISIBLE);
        firmwareButton().performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FirmwareUpdateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(DEV_ID, started.getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1));
        assertTrue(started.getBooleanExtra("update_now", false));
    }

    private static BluetoothAdapter bluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    private android.view.View firmwareButton() {
        return ((android.view.ViewGroup) main.findViewById(R.id.device_list)).getChildAt(0).findViewById(R.id.device_firmware);
    }

    /** The input server reports the device connecting with its name, revision and hardware code. */
    private void connect(String name, int hardwareCode) throws Exception {
        Bundle info = new Bundle();
        info.putString("com.ixvivel.input.api.extra.DEV_NAME", name);
        info.putString("com.ixvivel.input.api.extra.DEV_REV_NAME", "1.0");
        info.putInt("com.ixvivel.input.api.extra.DEV_REV_CODE", 10);
        info.putInt("com.ixvivel.input.api.extra.DEV_HW_CODE", hardwareCode);
        info.putInt("com.ixvivel.input.api.extra.DEV_BATTERY", 4);
        info.putString("com.ixvivel.input.api.extra.DEV_MAC_ADDRESS", "C4:7F:0E:11:22:05");
        server.connectDevice(DEV_ID, "C4:7F:0E:11:22:05", info);
        await(() -> Device.getInstance().isConnected(DEV_ID));
    }

    /** The main screen's check (its device panel's requestUpdate), once answered, and prepareFirmware. */
    private boolean check(Dfu dfu, String address) throws Exception {
        Device.DeviceState state = Device.getInstance().findDevice(DEV_ID);
        await(() -> dfu.refreshTimes.containsKey(address) && dfu.currentAddress.isEmpty());
        return dfu.prepareFirmware(main, state.revisionCode, address);
    }

    private FirmwareUpdateActivity open(boolean updateNow) {
        Intent intent = new Intent(main, FirmwareUpdateActivity.class)
                .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", DEV_ID).putExtra("update_now", updateNow);
        FirmwareUpdateActivity screen = Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(FirmwareUpdateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static byte[] image(int length) {
        byte[] image = new byte[length];
        for (int i = 0; i < length; i++) {
            image[i] = (byte) (i * 7 + 3);
        }
        return image;
    }

    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
