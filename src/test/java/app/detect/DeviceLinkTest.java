package app.detect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.PointF;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import com.ixvivel.game.device.Dfu;
import com.ixvivel.game.device.FirmwareUpdateActivity;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.Device;
import com.liulishuo.okdownload.OkDownloadProvider;

import app.core.FileStorage;
import bledevice.OtaGattDevice;

/**
 * A device's data through the in-app link (without-activate mode): the client connects a relay
 * device, and the frames it writes become a touch, the device's info and its CPI; a Bluetooth
 * device (BleOtaUpdater) sends its info, takes commands and is updated over its OTA service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DetectionTest.WithoutActivateApp.class)
public class DeviceLinkTest {

    static byte[] info(String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[text.length + 2];
        frame[0] = 2;
        frame[1] = (byte) frame.length;
        System.arraycopy(text, 0, frame, 2, text.length);
        return frame;
    }

    @After
    public void forgetTheDevice() {
        Device.getInstance().devices.remove(Device.getInstance().findDevice(3));
        Device.getInstance().devices.remove(Device.getInstance().findDevice(4));
        DeviceInputManager.instance = null;
        Dfu.instance = null;
    }

    @Test
    public void framesOfADeviceBecomeTouchInfoAndCpi() throws Exception {
        InputClient client = InputClient.getInstance();
        assertTrue(client.connectDevice(3, "RELAY:Pad"));
        final BluetoothInputHandler link = DeviceInputManager.getInstance().handlers.get(3);
        assertTrue(link instanceof RelayConnection);
        DetectionTest.await(() -> link.isConnected() && Device.getInstance().findDevice(3) != null
                && Device.getInstance().findDevice(3).state == 2);

        // key 5 of device 3 pressed at (300, 200), split over two writes
        assertTrue(client.writeRelayCmd(3, "RELAY:Pad", new byte[]{1, 8, 5, 0}));
        assertTrue(client.writeRelayCmd(3, "RELAY:Pad", new byte[]{44, 1, (byte) 200, 0}));
        client.writeRelayCmd(3, "RELAY:Pad", info("{\"r\":\"1.2\",\"rc\":12,\"battery\":80,\"cpi\":800}"));
        // the CPI changes to 1600 (little-endian 0x0640)
        client.writeRelayCmd(3, "RELAY:Pad", new byte[]{3, 5, 0, 0x40, 0x06});

        final Device.DeviceState device = Device.getInstance().findDevice(3);
        DetectionTest.await(() -> device.mouseSettings.resolution == 1600);
        assertEquals(12, device.revisionCode);
        assertEquals(80, device.battery);
        PointF touch = DeviceInputManager.getInstance().pointers.get(5 + 3 * 156);
        assertNotNull(touch);
        assertEquals(300f, touch.x, 0f);
        assertEquals(200f, touch.y, 0f);
    }

    @Test
    public void aBluetoothDeviceLinksThroughBleOtaUpdaterAndTakesItsFirmwareInBlocks() throws Exception {
        final String address = "C4:7F:0E:11:22:04";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final OtaGattDevice pad = new OtaGattDevice(adapter.getRemoteDevice(address), Device.getInstance().getConfig("Gamepad BLE"));

        InputClient client = InputClient.getInstance();
        assertTrue(client.connectDevice(4, address));
        assertTrue(DeviceInputManager.getInstance().handlers.get(4) instanceof BleOtaUpdater);
        DetectionTest.await(() -> Device.getInstance().isConnected(4));
        pad.send(info("{\"r\":\"1.0\",\"rc\":10,\"battery\":80}"));
        DetectionTest.await(() -> Device.getInstance().findDevice(4).battery == 80);
        // a command for the device goes out on its tx characteristic, 20 bytes a write
        final byte[] command = new byte[30];
        command[0] = 3;
        command[1] = 30;
        final int before = pad.received.size();
        assertTrue(client.writeDevice(4, address, command, false));
        DetectionTest.await(() -> pad.received.size() >= before + command.length);
        assertArrayEquals(command, Arrays.copyOfRange(pad.received.toByteArray(), before, before + command.length));

        // the update screen installs the firmware package put on the phone, over the device's OTA service
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        byte[] firmware = new byte[128 * 16];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7 + 3);
        }
        File file = FileStorage.getInstance().baseDir("app_dfu_package.zip");
        Files.write(file.toPath(), firmware);
        Intent update = new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class)
                .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", 4).putExtra("update_now", true);
        ActivityController<FirmwareUpdateActivity> screen = Robolectric.buildActivity(FirmwareUpdateActivity.class, update);
        final Dfu dfu = Dfu.getInstance();
        dfu.prepareFirmware(screen.get(), 10, address);
        screen.setup();
        DetectionTest.await(() -> dfu.progress == 100 && !dfu.isUpgrading());
        assertArrayEquals(Arrays.copyOf(firmware, 16), pad.identified);
        assertArrayEquals(firmware, pad.image.toByteArray());
        assertFalse(file.exists());
        DetectionTest.await(() -> !Device.getInstance().isConnected(4));
    }

    @Test
    public void aFirmwareNotAMultipleOfTheBlockReachesTheDeviceWhole() throws Exception {
        final String address = "C4:7F:0E:11:22:04";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final OtaGattDevice pad = new OtaGattDevice(adapter.getRemoteDevice(address), Device.getInstance().getConfig("Gamepad BLE"));
        assertTrue(InputClient.getInstance().connectDevice(4, address));
        DetectionTest.await(() -> Device.getInstance().isConnected(4));
        pad.send(info("{\"r\":\"1.0\",\"rc\":10,\"battery\":80}"));
        DetectionTest.await(() -> Device.getInstance().findDevice(4).battery == 80);

        // 16-byte blocks: the last block holds the 5 bytes left
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        byte[] firmware = new byte[16 * 8 + 5];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7 + 3);
        }
        Files.write(FileStorage.getInstance().baseDir("app_dfu_package.zip").toPath(), firmware);
        Intent update = new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class)
                .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", 4).putExtra("update_now", true);
        ActivityController<FirmwareUpdateActivity> screen = Robolectric.buildActivity(FirmwareUpdateActivity.class, update);
        final Dfu dfu = Dfu.getInstance();
        dfu.prepareFirmware(screen.get(), 10, address);
        screen.setup();
        DetectionTest.await(() -> dfu.progress >= 100 && !dfu.isUpgrading());
        assertArrayEquals(firmware, pad.image.toByteArray());
        assertEquals(100, dfu.progress);
    }
}
