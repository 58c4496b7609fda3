package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.Device;

/**
 * A device's data through the in-app link (without-activate mode): the client connects a relay
 * device, and the frames it writes become a touch, the device's info and its CPI.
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
        DeviceInputManager.instance = null;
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
}
