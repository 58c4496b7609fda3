package dongle;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * STAND-IN for the USB relay dongle (VID 17224, PID 2000) that UsbRelayManager talks to; the
 * hardware is not rebuilt. It is the dongle's end of the USB link on the host: as the shadow of
 * UsbDeviceConnection, a bulk read on the IN endpoint gets the next frame the dongle was given to
 * send (send), or times out; a bulk write on the OUT endpoint is kept (written). device() makes
 * the dongle's UsbDevice: one interface with the IN endpoint first and the OUT endpoint second.
 */
@Implements(UsbDeviceConnection.class)
public class RelayDongle extends ShadowUsbDeviceConnection {
    public static final int VENDOR_ID = 17224;
    public static final int PRODUCT_ID = 2000;

    private static final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private static final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();

    public static UsbDevice device(String productName) {
        UsbInterface iface = new UsbInterface(0, 0, "relay", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        iface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "relay", 0, 50);
        configuration.setInterfaces(new Parcelable[]{iface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 0, 0, 0, "ixvivel", productName, "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /** A frame the dongle sends to the phone. */
    public static void send(byte[] frame) {
        toHost.add(frame);
    }

    /** What the phone wrote to the dongle so far. */
    public static byte[] written() {
        synchronized (fromHost) {
            return fromHost.toByteArray();
        }
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            byte[] frame;
            try {
                frame = toHost.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return -1;
            }
            if (frame == null) {
                return -1;
            }
            int count = Math.min(length, frame.length);
            System.arraycopy(frame, 0, buffer, 0, count);
            return count;
        }
        synchronized (fromHost) {
            fromHost.write(buffer, 0, length);
        }
        return length;
    }
}
