/*
 * Manages one USB relay device. connect picks or accepts a device and asks the system for
 * permission; the receiver answers by registering the device in the shared Device registry,
 * broadcasting it and starting a UsbIoThread, and it tears everything down on detach. The I/O
 * thread reads bulk packets into a buffer, splits them into length-prefixed commands and forwards
 * them to the InputClient, while write sends outgoing bytes and keeps whatever the device did not
 * accept. The device, connection and thread fields are shared between the main thread and the I/O
 * thread; disconnect clears them, and a thread stops once it is no longer the current ioThread.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.view.Window;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;

import java.io.ByteArrayOutputStream;

import common.DeviceLabelFormatter;
import text.StringUtil;

public final class UsbRelayManager {
    public UsbDevice    device         = null;
    public String       deviceName     = null;
    /**
     * Volatile because the I/O thread loops on this field and stops once disconnect sets it to
     * null.
     */
    public volatile UsbDeviceConnection connection     = null;
    public UsbManager   usbManager     = null;
    /**
     * The I/O thread compares itself to this field on every loop pass, so replacing or clearing it
     * ends the old thread's loop.
     */
    public volatile UsbIoThread  ioThread       = null;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the instance; the delayed checks and the thread cleanup run there.
     */
    public final Handler handler = new Handler();
    public final InputClient poller;

    /**
     * A negative value means no relay id is in use. On detach this sends a disconnect broadcast
     * instead of calling the poller, and incoming commands are not forwarded.
     */
    public int relayId = -1;

    public static UsbRelayManager instance;

    public final UsbEventReceiver receiver = new UsbEventReceiver(this);

    /**
     * Listens for detach and for the permission answer. It only acts when the broadcast's device
     * equals the manager's current device, so broadcasts for other USB devices are ignored.
     */
    static private class UsbEventReceiver extends BroadcastReceiver {
        private final UsbRelayManager manager;
        private UsbEventReceiver(UsbRelayManager manager) {this.manager = manager;}
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;

            // Without the device extra the broadcast is taken as the answer for the pending device
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                device = manager.device;
            }

            if (manager.device != null && manager.device.equals(device)) {
                if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    // With no relay id, the disconnect broadcast carries the id of the first state
                    // of kind 1, among those listed for -1, whose name equals the display name. If
                    // there is none, nothing is broadcast.
                    if (manager.relayId < 0) {
                        final Intent deviceIntent = new Intent("com.ixvivel.game.device.action.USB_DEVICE_DISCONNECTED");
                        final Device deviceUtil = Device.getInstance();
                        final String deviceName = manager.getDisplayName();

                        boolean deviceExist = false;
                        for (Device.DeviceState deviceState : deviceUtil.getDevicesByState(-1, false)) {
                            if (deviceState.name.equals(deviceName) && deviceState.kind == 1) {
                                deviceIntent.putExtra("com.ixvivel.game.device.action.extra.DEVICE_ID", deviceState.id);
                                deviceExist = true;
                                break;
                            }
                        }

                        if (deviceExist) {
                            manager.poller.context.sendBroadcast(deviceIntent);
                        }
                    } else {
                        manager.poller.disconnectDevice(manager.relayId, manager.getRelayName());
                    }
                    // Runs on both branches, after the name has been read, because disconnect
                    // clears the cached display name.
                    manager.disconnect();
                } else if (action.equals("com.ixvivel.game.device.action.REQUEST_PERMISSION")) {
                    // Clears any earlier connection and thread. This also sets device to null,
                    // which is why device is assigned again below before the name is computed.
                    manager.disconnect();

                    // If permission was denied nothing more happens, and device stays null, so a
                    // later connect call can try again.
                    boolean hasPermission = manager.usbManager != null && manager.usbManager.hasPermission(device);
                    if (hasPermission) {
                        final Intent deviceIntent = new Intent("com.ixvivel.game.device.action.USB_DEVICE_CONNECTED");

                        manager.device = device;

                        boolean deviceExist = false;
                        final Device deviceUtil = Device.getInstance();
                        final String deviceName = manager.getDisplayName();
                        for (Device.DeviceState deviceState : deviceUtil.getDevicesByState(-1, false)) {
                            if (deviceState.matchesName(deviceName) && deviceState.kind == 1) {
                                deviceIntent.putExtra("com.ixvivel.game.device.action.extra.DEVICE_ID", deviceState.id);
                                deviceExist = true;
                                break;
                            }
                        }

                        // An unknown name is added as a new state of kind 1, so the connected
                        // broadcast always carries a device id.
                        if (!deviceExist) {
                            final Device.DeviceState deviceState = deviceUtil.addDevice(1, deviceName);
                            deviceIntent.putExtra("com.ixvivel.game.device.action.extra.DEVICE_ID", deviceState.id);
                        }

                        manager.poller.context.sendBroadcast(deviceIntent);

                        // disconnect above left connection null, so the new thread's constructor
                        // opens and claims a fresh one.
                        manager.ioThread = manager.new UsbIoThread(device);
                        manager.ioThread.start();

                        // After 3000 ms, a warning dialog appears if the config for this name
                        // reports isBothBtUsbSupported and a state of another kind with the same
                        // name is among those listed for state 2. The name used is the one
                        // captured before the delay.
                        manager.handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                boolean needWarning = false;

                                final Device.DeviceConfig config = deviceUtil.getConfig(deviceName);
                                if (config != null && config.isBothBtUsbSupported()) {
                                    for (Device.DeviceState deviceState : deviceUtil.getDevicesByState(2, false)) {
                                        if (deviceState.kind != 1 && deviceState.name.equals(deviceName)) {
                                            needWarning = true;
                                            break;
                                        }
                                    }
                                }

                                if (needWarning) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(manager.poller.context);
                                    builder.setTitle(R.string.warning);

                                    builder.setMessage(manager.poller.context.getString(R.string.device_conflict_plugin_usb_when_bt_connected, deviceUtil.getConfig(deviceName).getDisplayMame()));
                                    builder.setPositiveButton(android.R.string.ok, null);
                                    final Dialog dialog = builder.create();
                                    final Window window = dialog.getWindow();
                                    if (window != null) {
                                        androidx.appcompat.widget.AppHelpers.setOverlayWindowType(window);
                                    }
                                    dialog.show();
                                }
                            }
                        }, 3000);
                    }
                }
            }
        }
    }

    public UsbRelayManager() {
        poller = InputClient.getInstance();
    }

    /**
     * Computes the name once and caches it until disconnect. A 12-character serial is split into
     * six colon-separated pairs, so AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF, which goes to
     * DeviceLabelFormatter with the product name and the serialized configs. Any other serial, or
     * none, gives the bare product name.
     */
    public String getDisplayName() {
        if (deviceName == null && device != null) {
            final String serial = device.getSerialNumber();
            if (serial != null && serial.length() == 12) {
                final StringBuilder builder = new StringBuilder();
                for (int i=0;i<6;i++) {
                    if (builder.length() > 0) {
                        builder.append(":");
                    }
                    builder.append(serial.substring(i * 2, i * 2 + 2));
                }
                deviceName = DeviceLabelFormatter.format(device.getProductName(), builder.toString(), Device.getInstance().serializeConfigs());
            } else {
                deviceName = device.getProductName();
            }
        }
        return deviceName;
    }

    public String getRelayName() {
        return StringUtil.startWith("RELAY:").append(getDisplayName()).toString();
    }

    public static UsbRelayManager getInstance() {
        if (instance == null) {
            instance = new UsbRelayManager();
        }
        return instance;
    }

    /**
     * Does nothing while a device is set, which covers both a pending permission request and a
     * live connection. With a null argument it takes the first attached device matching either of
     * two fixed vendor/product id pairs; if none matches, only the receiver registration can have
     * happened.
     */
    public void connect(Context context, UsbDevice usbDevice) {
        if (device != null) return;

        // The receiver is registered only once, on the first context that obtains the UsbManager.
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            final IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction("com.ixvivel.game.device.action.REQUEST_PERMISSION");
            // From Android 13, a receiver for non-system broadcasts must declare whether it is
            // exported; this one is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }

        if (usbDevice == null) {
            // Pick the first attached device with a known vendor/product pair
            for (final UsbDevice device: usbManager.getDeviceList().values()) {
                if (17224 == device.getVendorId() && 2000 == device.getProductId()) {
                    usbDevice = device;
                    break;
                } else if (6421 == device.getVendorId() && 2001 == device.getProductId()) {
                    usbDevice = device;
                    break;
                }
            }
        }

        if (usbDevice != null) {
            disconnect();

            // Set before the permission request so the receiver can match the answer against it.
            this.device = usbDevice;

            // Android 12 and later require a mutability flag on a PendingIntent.
            // FLAG_CANCEL_CURRENT replaces any earlier pending request.
            final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
            final Intent intent = new Intent("com.ixvivel.game.device.action.REQUEST_PERMISSION");
            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(context, 0, intent, flags));
        }
    }

    /**
     * Closes the connection, drops the I/O thread and forgets the device and its cached name.
     * Nulling connection and ioThread makes a running I/O thread leave its loop after at most one
     * 500 ms transfer timeout.
     */
    public void disconnect() {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            connection = null;
        }

        if (ioThread != null) {
            synchronized (ioThread) {
                try {
                    if (connection != null && ioThread.iface != null) {
                        connection.releaseInterface(ioThread.iface);
                    }
                } catch (Exception e) {
                    AppUtils.logException("Usb device cancel exception: ", e);
                }
            }
            ioThread = null;
        }

        device = null;
        deviceName = null;
    }

    /**
     * Owns the bulk endpoints of interface 0 and two 1 MiB buffers. readBuffer holds received
     * bytes not yet parsed into commands, and writeBuffer holds outgoing bytes the device has not
     * yet accepted. While syncing is true, parsing stops until the sync marker arrives.
     */
    public final class UsbIoThread extends Thread {
        public final UsbEndpoint outEndpoint;
        public final UsbEndpoint inEndpoint;
        public final UsbInterface iface;

        public final byte[] readBuffer = new byte[1024 * 1024];
        public int readLength = 0;

        public final byte[] writeBuffer = new byte[1024 * 1024];
        public int writeLength = 0;

        public boolean syncing = false;

        /**
         * Endpoint 0 of interface 0 is taken as input and endpoint 1 as output. If the interface
         * cannot be claimed, the connection is closed and nulled, so run returns at once and write
         * sends nothing.
         */
        public UsbIoThread(UsbDevice device) {
            if (connection == null) {
                connection = usbManager.openDevice(device);
            }

            iface = device.getInterface(0);
            if (iface != null) {
                inEndpoint = iface.getEndpoint(0);
                outEndpoint = iface.getEndpoint(1);
            } else {
                inEndpoint = null;
                outEndpoint = null;
            }
            if (connection != null && iface != null && !connection.claimInterface(iface, true)) {
                try {
                    connection.close();
                }catch (Exception e) {e.printStackTrace();}
                connection = null;
            }
        }

        /**
         * Appends a received packet, then drains every complete command. When the buffer would
         * overflow, the oldest bytes are dropped: with 1048000 bytes held and 1000 arriving, the
         * first 424 are consumed.
         */
        public void onDataReceived(int num, byte[] buffer) {
            try {
                if (readLength + num > readBuffer.length) {
                    consumeBytes(readLength + num - readBuffer.length);
                }
                System.arraycopy(buffer, 0, readBuffer, readLength, num);
                readLength += num;

                // While syncing, the held bytes are searched for the ten-byte marker SYNC!@#$%^.
                // The marker and everything before it are discarded, so parsing resumes at the
                // byte after it.
                if (syncing) {
                    final byte[] nBuffer = readBuffer;
                    final byte[] tBuffer = "SYNC!@#$%^".getBytes();
                    int startPos = -1;
                    for (int i = 0; i <= readLength - tBuffer.length; i++) {
                        boolean found = true;
                        for (int j = 0; j < tBuffer.length; j++) {
                            if (nBuffer[i + j] != tBuffer[j]) {
                                found = false;
                                break;
                            }
                        }
                        if (found) {
                            startPos = i;
                            break;
                        }
                    }
                    if (startPos >= 0) {
                        AppUtils.logLong("sync success");
                        consumeBytes(startPos + 10);
                        syncing = false;
                    }
                }
            } catch (Exception e) {
                System.exit(0);
            }

            while (true) {
                final byte[] command = readCommand();
                if (command == null) break;

                // Commands are forwarded only when a relay id is set, and the two-byte command 0,
                // 2 is never forwarded.
                if (relayId >= 0 && (command.length != 2 || command[0] != 0 || command[1] != 0x2)) {
                    poller.writeRelayCmd(relayId, getRelayName(), command);
                }
            }
        }

        /**
         * Polls the input endpoint with a 500 ms timeout, so the loop rechecks connection and
         * ioThread at least that often; a timeout gives no positive count and is simply retried.
         */
        @Override
        public final void run() {
            if (connection == null || inEndpoint == null) return;

            final int packetSize = inEndpoint.getMaxPacketSize();
            final byte[] buffer = new byte[packetSize];
            while (connection != null && ioThread == this) {
                try {
                    final int result = connection.bulkTransfer(inEndpoint, buffer, packetSize, 500);
                    if (result > 0) {
                        onDataReceived(result, buffer);
                    }
                } catch (Exception e) {
                    AppUtils.logException("Usb accessory read broken", e);
                    break;
                }
            }
            // Cleanup is posted to the handler's thread and skipped if another thread has already
            // replaced this one, so a stale thread does not tear down a newer connection.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (ioThread != UsbIoThread.this) return;
                    if (relayId >= 0) {
                        poller.disconnectDevice(relayId, getRelayName());
                    }
                    disconnect();
                }
            });
        }

        /**
         * Synchronized so callers on different threads do not interleave updates to writeBuffer.
         * Bytes still pending from an earlier call are sent first, with the new data appended
         * behind them. Whatever the device does not accept stays at the front of writeBuffer and
         * is retried only on the next call.
         */
        public synchronized void write(byte[] data) {
            if (connection == null || outEndpoint == null) return;

            // Data left over from an earlier partial write goes out first
            if (writeLength > 0) {
                try {
                    System.arraycopy(data, 0, writeBuffer, writeLength, data.length);
                    writeLength += data.length;
                } catch (Exception e) {
                    System.exit(0);
                }
                try {
                    final int numBytes = connection.bulkTransfer(outEndpoint, writeBuffer, writeLength, 500);
                    // A partial transfer shifts the unsent tail to the front: with 10 bytes
                    // pending and 6 sent, the last 4 move to offset 0 and writeLength becomes 4.
                    if (numBytes > 0) {
                        if (numBytes == writeLength) {
                            writeLength = 0;
                        } else {
                            try {
                                System.arraycopy(writeBuffer, numBytes, writeBuffer, 0, writeLength - numBytes);
                                writeLength -= numBytes;
                            } catch (Exception e) {
                                System.exit(0);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException("Usb device write exception: ", e);
                }
            } else {
                try {
                    final int numBytes = connection.bulkTransfer(outEndpoint, data, data.length, 500);
                    // A failed transfer keeps the whole message, while a partial one keeps only
                    // the unsent tail; sending 3 of 5 bytes leaves 2 pending.
                    if (numBytes < 0) {
                        try {
                            System.arraycopy(data, 0, writeBuffer, writeLength, data.length);
                            writeLength += data.length;
                        } catch (Exception e) {
                            System.exit(0);
                        }
                    } else if (numBytes < data.length) {
                        try {
                            System.arraycopy(data, numBytes, writeBuffer, writeLength, data.length - numBytes);
                            writeLength += data.length - numBytes;
                        } catch (Exception e) {
                            System.exit(0);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException("Usb device write exception: ", e);
                    try {
                        System.arraycopy(data, 0, writeBuffer, writeLength, data.length);
                        writeLength += data.length;
                    } catch (Exception e2) {
                        System.exit(0);
                    }
                }
            }
        }

        /**
         * Acts only while the relay id is reported connected. It enters syncing mode, which halts
         * command parsing, and sends the two-byte command 7, 2. If the marker has not arrived 3000
         * ms later and the relay is still connected, it broadcasts a USB device error carrying the
         * relay id.
         */
        public void requestSync() {
            final Device deviceUtil = Device.getInstance();
            if (deviceUtil.isConnected(relayId)) {
                syncing = true;
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(7);
                stream.write(0x00); // len fill later
                byte[] cmd = stream.toByteArray();
                cmd[1] = (byte) cmd.length;
                write(cmd);

                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (syncing) {
                            if (deviceUtil.isConnected(relayId)) {
                                Intent intent = new Intent("com.ixvivel.game.device.action.USB_DEVICE_ERROR");
                                intent.putExtra("com.ixvivel.game.device.action.extra.DEVICE_ID", relayId);
                                poller.context.sendBroadcast(intent);
                            }
                        }
                    }
                }, 3000);
            }
        }

        /**
         * Returns the next complete command from the front of readBuffer, or null when none is
         * ready, after dropping leading 0xFF bytes. The low four bits of the first byte give the
         * command: 13 to 15 start a resync, 4 always takes 5 bytes, and any other takes its total
         * length, header included, from the second byte. So 03 04 01 02 yields one 4-byte command,
         * while 03 04 01 alone returns null and waits.
         */
        public byte[] readCommand() {
            // Skip leading 0xFF padding bytes
            int i=0;
            for (i=0;i<readLength;i++) {
                if ((readBuffer[i] & 0xFF) != 0xFF) {
                    break;
                }
            }

            if (i > 0) {
                consumeBytes(i);
            }

            // At least two bytes are needed to read the length, and nothing is parsed while a
            // resync is pending.
            if (readLength < 2 || syncing) return null;

            final byte cmd = (byte) (readBuffer[0] & 0x0F);
            if (cmd >= 13) {
                AppUtils.logLong("UNKNOWN CMD, begin syncing");
                requestSync();
                return null;
            }

            final int cmdLen = cmd == 4 ? 5 : (readBuffer[1] & 0xFF);
            // A zero length would return an empty command without consuming anything, so the drain
            // loop in onDataReceived would never end; a resync is started instead.
            if (cmdLen <= 0) {
                AppUtils.logLong("ZERO CMD length, begin syncing");
                requestSync();
                return null;
            } else if (readLength >= cmdLen) {
                final byte[] ret = new byte[cmdLen];
                try {
                    System.arraycopy(readBuffer, 0, ret, 0, cmdLen);
                } catch (Exception e) {
                    System.exit(0);
                }
                consumeBytes(cmdLen);
                return ret;
            }
            return null;
        }

        /**
         * Removes the first length bytes by shifting the rest to the front; consuming everything
         * just resets readLength without copying.
         */
        public void consumeBytes(int length) {
            if (length == readLength) {
                readLength -= length;
            } else {
                try {
                    System.arraycopy(readBuffer, length, readBuffer, 0, readLength - length);
                    readLength -= length;
                } catch (Exception e) {
                    System.exit(0);
                }
            }
        }
    }
}
