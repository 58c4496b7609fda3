/*
 * Maintains one Bluetooth LE GATT link to a peripheral. It streams queued outgoing bytes to a
 * write characteristic and passes notified bytes to appendData, and it can also push a firmware
 * image to a second service one block at a time. Setup is a chain of callbacks: connect opens the
 * link, onConnectionStateChange starts service discovery, and onServicesDiscovered enables
 * notifications on the data characteristic. Each successful descriptor write then enables the next
 * characteristic (version, then block) before the state becomes 2, and every step arms a 5 s timer
 * through scheduleReconnect that the next descriptor callback cancels. disconnect decides between
 * a full teardown and a reconnect mode in which that timer reopens the link, at most three times
 * when autoReconnect is set.
 */
package melnozo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.SystemClock;

import com.ixvivel.input.server.InputServer;
import app.shared.EffectMode;
import registry.DeviceRegistry;
import strings.StringBuilders;
import textformat.Concat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import com.ixvivel.game.util.AppUtils;

public final class GattOtaClient extends DeviceConnection {
    // Client Characteristic Configuration descriptor
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * UUIDs parsed in connect; they select the data service and its write and notify
     * characteristics.
     */
    public UUID serviceUuid;
    public UUID writeCharUuid;
    public UUID notifyCharUuid;
    /**
     * OTA UUIDs are left null when connect receives null for them.
     */
    public UUID otaServiceUuid;
    public UUID versionCharUuid;
    public UUID blockCharUuid;
    /**
     * Current link handle; it is replaced on every connect or reconnect, and a null handle makes
     * isWriteReady false.
     */
    public BluetoothGatt gatt = null;
    public BluetoothGattCharacteristic writeCharacteristic = null;
    public BluetoothGattCharacteristic notifyCharacteristic = null;
    public BluetoothGattCharacteristic versionCharacteristic = null;
    public BluetoothGattCharacteristic blockCharacteristic = null;
    /**
     * Whole image read by onAction; block n covers bytes n*blockSize up to the smaller of
     * (n+1)*blockSize and the image length.
     */
    public byte[] firmware;
    /**
     * Image bytes per block, not counting the 2-byte index prefix added to each payload.
     */
    public int blockSize;
    /**
     * Outgoing FIFO of 1 MiB: bytes 0 to bufferLength-1 are pending and the head is sent first;
     * all access goes through writeLock.
     */
    public final byte[] buffer = new byte[1024 * 1024];
    public int bufferLength = 0;
    /**
     * True from a writeCharacteristic call that returned true until its onCharacteristicWrite;
     * continueWrite sends nothing while it is set.
     */
    public boolean writeInProgress = false;
    public final Object writeLock = new Object();
    /**
     * One-shot timer used both as a watchdog for each setup step and as the reconnect trigger;
     * only touched under timerLock.
     */
    public Timer timeoutTimer = null;
    /**
     * Reruns the write 100 ms after writeCharacteristic returns false.
     */
    public Timer retryTimer = null;
    public final Object timerLock = new Object();
    public final Object activityLock = new Object();
    /**
     * Uptime in milliseconds of the last GATT callback or keep-alive, read by checkIdle under
     * activityLock.
     */
    public long lastActivityTime = 0;
    /**
     * Set when disconnect enters reconnect mode; blocks continueWrite and is cleared when setup
     * finishes or on teardown.
     */
    public boolean reconnecting = false;
    /**
     * Counted once per timer firing with autoReconnect; disconnect tears down once it reaches 3.
     */
    public int reconnectAttempts = 0;
    /**
     * Delay in milliseconds before the first reconnect attempt.
     */
    public int connectTimeout = 5000;
    public boolean autoReconnect = false;
    /**
     * While set, the next disconnect call takes the teardown-or-retry branch instead of starting a
     * new reconnect mode.
     */
    public boolean reconnectScheduled = false;
    /**
     * True from the identify write in onAction until the callback for the last block's write.
     */
    public boolean dfuOngoing = false;
    /**
     * Index of the block most recently written; the write callback advances it to choose the next
     * block.
     */
    public int blockIndex;
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Every inbound value resets the idle clock so checkIdle does not send a keep-alive
            // while data flows.
            byte[] data = characteristic.getValue();
            AppUtils.logLong(StringBuilders.start("onCharacteristicChanged: ").append(AppUtils.toHex(data)).append("(").append(data.length).append(")").toString());
            touchActivity();
            if (characteristic.getUuid().equals(notifyCharacteristic.getUuid())) {
                GattOtaClient.this.appendData(data);
            } else if (characteristic.getUuid().equals(versionCharacteristic.getUuid())) {
                // Prints bytes 9, 8, 1 and 0 as a dotted version, so the value must hold at least
                // 10 bytes.
                AppUtils.logLong(StringBuilders.start("OTA version: ").append(data[9]).append(".").append(data[8]).append(".").append(data[1]).append(".").append(data[0]).toString());
            } else if (characteristic.getUuid().equals(blockCharacteristic.getUuid())) {
                // Little-endian index with masks against sign extension: bytes {0x05, 0x01} give 5
                // | 256 = 261.
                int block = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
                AppUtils.logLong("OTA block: " + block);
                // The peripheral asks for a block by index. It is served only during DFU and only
                // if the index is below the ceiling block count, e.g. 1000 bytes with blockSize
                // 256 gives (1000+255)/256 = 4 blocks.
                if (dfuOngoing && block < (firmware.length + blockSize - 1) / blockSize) {
                    // Jumps to the requested block so the write-complete callback continues from
                    // there.
                    blockIndex = block;
                    // Each OTA block is prefixed with its little-endian index
                    byte[] payload = new byte[Math.min(blockSize, firmware.length - block * blockSize) + 2];
                    payload[0] = (byte) (block & 0xff);
                    payload[1] = (byte) ((block >> 8) & 0xff);
                    System.arraycopy(firmware, block * blockSize, payload, 2, payload.length - 2);
                    blockCharacteristic.setValue(payload);
                    blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    GattOtaClient.this.gatt.writeCharacteristic(blockCharacteristic);
                    AppUtils.logLong("OTA writing block: " + blockIndex);
                    // Integer percent of blocks sent: after block 1 of 4 it is 100*2/4 = 50.
                    server.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED", 100 * (blockIndex + 1) / ((firmware.length + blockSize - 1) / blockSize), null);
                }
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            byte[] data = characteristic.getValue();
            AppUtils.logLong(StringBuilders.start("onCharacteristicRead: ").append(AppUtils.toHex(data)).append("(").append(data.length).append(")(").append(status).append(")").toString());
            touchActivity();
            // Only successful reads of the data characteristic reach appendData; the other reads
            // are only logged.
            if (characteristic.getUuid().equals(notifyCharacteristic.getUuid())) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    GattOtaClient.this.appendData(data);
                }
            } else if (characteristic.getUuid().equals(versionCharacteristic.getUuid())) {
                AppUtils.logLong(StringBuilders.start("OTA version: ").append(data[9]).append(".").append(data[8]).append(".").append(data[1]).append(".").append(data[0]).toString());
            } else if (characteristic.getUuid().equals(blockCharacteristic.getUuid())) {
                int block = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
                AppUtils.logLong(StringBuilders.start("OTA block: ").append(block).toString());
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            byte[] data = characteristic.getValue();
            AppUtils.logLong(Concat.withNumber("onCharacteristicWrite: ", status, "(").append(AppUtils.toHex(data)).append(")(").append(data.length).append(")").toString());
            touchActivity();
            // A write to the data characteristic finished, so its bytes are dropped from the
            // buffer head before the next chunk goes out.
            if (characteristic.getUuid().equals(writeCharacteristic.getUuid())) {
                synchronized (writeLock) {
                    writeInProgress = false;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // The whole buffer was sent, so its length drops to zero without a copy.
                        if (data.length == bufferLength) {
                            bufferLength -= data.length;
                        } else {
                            try {
                                // Shifts the rest to the front: with bufferLength 50 and a 20-byte
                                // write, 30 bytes move from index 20 to 0 and bufferLength becomes
                                // 30.
                                System.arraycopy(buffer, data.length, buffer, 0, bufferLength - data.length);
                                bufferLength -= data.length;
                            } catch (Exception e) {
                                System.exit(0);
                            }
                        }
                    }
                }
                // Runs after writeLock is released. On a failed status the bytes stay at the head,
                // and nothing is resent from here.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    continueWrite();
                }
            } else if (characteristic.getUuid().equals(versionCharacteristic.getUuid())) {
                AppUtils.logLong("OTA written identify");
            } else if (characteristic.getUuid().equals(blockCharacteristic.getUuid())) {
                // Block writes use no response, but this callback still drives the transfer: each
                // one triggers the next sequential block.
                int block = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
                AppUtils.logLong(Concat.withNumber("OTA written block: ", block, "/").append(firmware.length / blockSize).toString());
                blockIndex++;
                if (blockIndex < (firmware.length + blockSize - 1) / blockSize) {
                    byte[] payload = new byte[Math.min(blockSize, firmware.length - blockIndex * blockSize) + 2];
                    payload[0] = (byte) (blockIndex & 0xff);
                    payload[1] = (byte) ((blockIndex >> 8) & 0xff);
                    System.arraycopy(firmware, blockIndex * blockSize, payload, 2, payload.length - 2);
                    blockCharacteristic.setValue(payload);
                    blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    GattOtaClient.this.gatt.writeCharacteristic(blockCharacteristic);
                    AppUtils.logLong("OTA writing block: " + blockIndex);
                    server.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED", 100 * (blockIndex + 1) / ((firmware.length + blockSize - 1) / blockSize), null);
                } else {
                    AppUtils.logLong("OTA done");
                    server.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED", 100, null);
                    dfuOngoing = false;
                }
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            AppUtils.logLong(Concat.withNumber("onDescriptorWrite: ", status, "(").append(descriptor.getUuid().toString()).append(")").toString());
            touchActivity();
            // Only Client Characteristic Configuration writes advance the setup chain; the
            // characteristic that was just enabled picks the next step.
            if (descriptor.getUuid().equals(CLIENT_CONFIG_UUID)) {
                BluetoothGattDescriptor desc;
                // Step one is done (data notifications are on), so the timer is cancelled and
                // version notifications are enabled under a fresh 5 s timer.
                if (descriptor.getCharacteristic().equals(notifyCharacteristic)) {
                    cancelTimeoutTask();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        BluetoothGattService service = gatt.getService(otaServiceUuid);
                        if (service != null) {
                            versionCharacteristic = service.getCharacteristic(versionCharUuid);
                            gatt.setCharacteristicNotification(versionCharacteristic, true);
                            desc = versionCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                            desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(desc);
                            scheduleReconnect(5000);
                        } else {
                            // Without the OTA service, setup ends here with state 2 and no version
                            // or block characteristic.
                            setConnectionState(2);
                            reconnecting = false;
                        }
                    } else {
                        // A failed step goes through disconnect, which may retry or tear down.
                        disconnect(false);
                    }
                } else if (descriptor.getCharacteristic().equals(versionCharacteristic)) {
                    cancelTimeoutTask();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        BluetoothGattService service = gatt.getService(otaServiceUuid);
                        if (service != null) {
                            blockCharacteristic = service.getCharacteristic(blockCharUuid);
                            gatt.setCharacteristicNotification(blockCharacteristic, true);
                            desc = blockCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                            desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(desc);
                            scheduleReconnect(5000);
                        } else {
                            setConnectionState(2);
                            reconnecting = false;
                        }
                    } else {
                        disconnect(false);
                    }
                } else if (descriptor.getCharacteristic().equals(blockCharacteristic)) {
                    cancelTimeoutTask();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        setConnectionState(2);
                        reconnecting = false;
                        reconnectScheduled = false;
                    } else {
                        disconnect(false);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            AppUtils.logLong("onServicesDiscovered: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Notification is enabled locally and then on the peripheral through its
                // descriptor, and the 5 s timer fires if the descriptor callback never arrives.
                BluetoothGattService service = gatt.getService(serviceUuid);
                if (service != null) {
                    writeCharacteristic = service.getCharacteristic(writeCharUuid);
                    notifyCharacteristic = service.getCharacteristic(notifyCharUuid);
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);
                    BluetoothGattDescriptor desc = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                    desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(desc);
                    scheduleReconnect(5000);
                } else {
                    disconnect(false);
                }
            } else {
                disconnect(false);
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            AppUtils.logLong("onConnectionStateChange: " + status + "(" + newState + ")");
            // Intermediate states such as connecting fall through both branches and are ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                disconnect(false);
            }
        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            // MTU and PHY results are only logged; the 20-byte chunk size in continueWrite does
            // not change with a granted MTU.
            super.onMtuChanged(gatt, mtu, status);
            AppUtils.logLong("onMtuChanged: " + status + "(" + mtu + ")");
        }

        @Override
        public void onPhyRead(final BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            AppUtils.logLong("onPhyRead: " + status + "(" + txPhy + "/" + rxPhy + ")");
        }

        @Override
        public void onPhyUpdate(final BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            AppUtils.logLong("onPhyUpdate: " + status + "(" + txPhy + "/" + rxPhy + ")");
        }
    };

    /**
     * slot and server go to the superclass, and server carries every broadcast sent from here.
     */
    public GattOtaClient(final int slot, final InputServer server) {
        super(slot, server);
    }

    /**
     * Sends at most one chunk from the buffer head; the write callback calls back here, so the
     * buffer drains one chunk per completed write.
     */
    public final void continueWrite() {
        synchronized (writeLock) {
            if (isWriteReady() && !writeInProgress && !reconnecting && bufferLength > 0) {
                // 20 bytes is the payload of the default 23-byte ATT MTU minus its 3-byte header:
                // 45 queued bytes go out as 20, 20, then 5.
                int writeLength = Math.min(bufferLength, 20);
                // A fresh array of exactly writeLength bytes, so the write callback sees that
                // length and drops the same number of bytes.
                ByteBuffer payload = ByteBuffer.allocate(writeLength);
                payload.put(buffer, 0, writeLength);
                writeCharacteristic.setValue(payload.array());
                // Write without response is chosen whenever the characteristic supports it.
                if ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                } else {
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                }
                boolean success = gatt.writeCharacteristic(writeCharacteristic);
                // The stack refused the write, so any pending retry is replaced and
                // writeInProgress stays false, letting a later call send the same head.
                if (!success) {
                    AppUtils.logLong("continueWrite: writeCharacteristic return false");
                    if (retryTimer != null) {
                        retryTimer.cancel();
                        retryTimer = null;
                    }
                    retryTimer = new Timer();
                    retryTimer.schedule(new WriteRetryTask(this), 100);
                } else {
                    // Further calls do nothing until onCharacteristicWrite clears this.
                    writeInProgress = true;
                }
            }
        }
    }

    // Sends a keep-alive packet once the link has been idle for more than 5 s.
    @Override
    public final void checkIdle() {
        // The keep-alive is queued through onRawData like any other output, so it waits behind
        // bytes already buffered.
        if (isConnected()) {
            boolean timeout;
            synchronized (activityLock) {
                timeout = SystemClock.uptimeMillis() - lastActivityTime > 5000;
            }
            if (timeout) {
                onRawData(EffectMode.keepAlivePacket());
                // Resets the clock so the next keep-alive waits another 5 s.
                touchActivity();
            }
        }
    }

    @Override
    public final void connect(final String address, final String serviceUuid, final String writeCharUuid, final String notifyCharUuid, final String otaServiceUuid, final String versionCharUuid, final String blockCharUuid, final int timeout, final boolean autoReconnect) {
        AppUtils.logLong("connect gatt: " + address + "/" + otaServiceUuid + "/" + versionCharUuid + "/" + blockCharUuid);
        this.serviceUuid = UUID.fromString(serviceUuid);
        this.writeCharUuid = UUID.fromString(writeCharUuid);
        this.notifyCharUuid = UUID.fromString(notifyCharUuid);
        // OTA UUIDs are optional, and a null here skips the OTA steps of setup.
        this.otaServiceUuid = otaServiceUuid == null ? null : UUID.fromString(otaServiceUuid);
        this.versionCharUuid = versionCharUuid == null ? null : UUID.fromString(versionCharUuid);
        this.blockCharUuid = blockCharUuid == null ? null : UUID.fromString(blockCharUuid);
        connectTimeout = timeout;
        this.autoReconnect = autoReconnect;
        reconnectScheduled = false;
        reconnecting = false;
        // Already linked to the same address, so the client only re-announces its state without
        // reconnecting.
        if (isConnected() && address.equals(getAddress())) {
            server.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", slot, null);
        } else {
            disconnect(false);
            BluetoothDevice device;
            // The device swap and config reload hold this object's monitor, the same one the
            // reconnect task uses.
            synchronized (this) {
                this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                configJson = "";
                loadConfig();
                device = this.device;
            }
            if (getName() == null) {
                System.exit(0);
            } else {
                // State 1 means connecting; the state moves to 2 only when the descriptor chain
                // completes.
                setConnectionState(1);
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
                // autoConnect true lets the stack wait for the device to appear; reconnects from
                // the timer use a direct attempt instead.
                gatt = device.connectGatt(null, true, gattCallback);
            }
        }
        if (!server.getTopApp().isEmpty()) {
            server.sendBroadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
        }
    }

    @Override
    public final void onRawData(final byte[] data) {
        AppUtils.logLong(StringBuilders.start("write: ").append(AppUtils.toHex(data)).append("(").append(data.length).append(")(").append(bufferLength).append(")").toString());
        synchronized (writeLock) {
            // Nothing is queued while the write characteristic is unavailable, so bytes arriving
            // then are dropped.
            if (isWriteReady()) {
                // Overflow ends the link: with 1048570 bytes queued, a 10-byte packet exceeds the
                // 1048576-byte buffer.
                if (bufferLength + data.length <= buffer.length) {
                    try {
                        System.arraycopy(data, 0, buffer, bufferLength, data.length);
                        bufferLength += data.length;
                    } catch (Exception e) {
                        System.exit(0);
                    }
                } else {
                    disconnect(false);
                }
            }
        }
        AppUtils.logLong(StringBuilders.start("write: done(").append(bufferLength).append(")").toString());
        // Called even when nothing was queued; continueWrite checks its own conditions.
        continueWrite();
    }

    @Override
    public final void disconnect(final boolean force) {
        // Reconnect mode is not entered when the link is already down, the call is forced, a
        // reconnect is pending, the server is not interactive or the device is not registered.
        if (!isConnected() || force || reconnectScheduled || !server.isInteractive() || !DeviceRegistry.isRegistered(getName(), getAddress())) {
            // A full teardown happens unless the client is in reconnect mode with autoReconnect
            // and fewer than 3 attempts made; in that case another attempt is armed in 5 s.
            if (!reconnecting || !autoReconnect || reconnectAttempts >= 3) {
                super.disconnect(force);
                setConnectionState(0);
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
                writeCharacteristic = null;
                // Pending receive and send data is discarded so a new link starts empty.
                receiveLength = 0;
                bufferLength = 0;
                writeInProgress = false;
                reconnecting = false;
            } else {
                scheduleReconnect(5000);
            }
        } else if (!reconnecting) {
            reconnecting = true;
            reconnectScheduled = true;
            reconnectAttempts = 0;
            scheduleReconnect(connectTimeout);
            if (!autoReconnect) {
                // State 3 marks a drop without auto-reconnect; the timer task then forces
                // teardown.
                setConnectionState(3);
            }
        }
    }

    public final void scheduleReconnect(int timeout) {
        // Cancels any earlier timer, so at most one timeout or reconnect is pending at a time.
        cancelTimeoutTask();
        synchronized (timerLock) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppUtils.logLong("writeDescriptor/re-connect timeout");
                    // The task runs on the Timer thread; the old handle is closed under writeLock
                    // so continueWrite, which reads gatt under that lock, never uses it mid-close.
                    if (autoReconnect) {
                        synchronized (writeLock) {
                            if (gatt != null) {
                                gatt.disconnect();
                                gatt.close();
                                gatt = null;
                            }
                        }
                        String address = getAddress();
                        BluetoothDevice device;
                        synchronized (GattOtaClient.this) {
                            GattOtaClient.this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                            configJson = "";
                            loadConfig();
                            device = GattOtaClient.this.device;
                        }
                        if (getName() == null) {
                            System.exit(0);
                        } else {
                            AppUtils.logLong("reconnect gatt: " + address);
                            // A direct attempt (autoConnect false); success continues through
                            // onConnectionStateChange and the same setup chain.
                            gatt = device.connectGatt(null, false, gattCallback);
                            receiveLength = 0;
                        }
                        // Each firing counts, whether or not the connect leads to a link.
                        reconnectAttempts++;
                    } else {
                        // Without autoReconnect, a timeout in any setup step or reconnect wait
                        // ends in forced teardown.
                        cancelTimeoutTask();
                        disconnect(true);
                    }
                }
            }, timeout);
        }
    }

    /**
     * Safe to call when no timer is set.
     */
    public final void cancelTimeoutTask() {
        synchronized (timerLock) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
    }

    /**
     * Requires an open link, a resolved write characteristic and either write property.
     */
    public final boolean isWriteReady() {
        return gatt != null
                && writeCharacteristic != null
                && ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                || (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0);
    }

    @Override
    public final void onStateChanged(final int mtu) {
        AppUtils.logLong("request mtu: " + mtu);
        if (gatt != null) {
            gatt.requestMtu(mtu);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
        }
    }

    public final void touchActivity() {
        synchronized (activityLock) {
            lastActivityTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public final void onUpdate() {
        disconnect(true);
    }

    @Override
    public final void onAction(final int blockSize, final String fileName) {
        AppUtils.logLong("start dfu: " + fileName);
        // Only one transfer may run at a time.
        if (dfuOngoing) {
            AppUtils.logLong("dfu is already ongoing");
            return;
        }
        InputStream inputStream = null;
        try {
            File file = new File(fileName);
            // The image is held whole in memory, sized from the file length.
            firmware = new byte[(int) file.length()];
            inputStream = new FileInputStream(file);
            inputStream.read(firmware);
            this.blockSize = blockSize;
            // The first 16 bytes of the image identify the firmware
            byte[] payload = new byte[16];
            System.arraycopy(firmware, 0, payload, 0, payload.length);
            versionCharacteristic.setValue(payload);
            versionCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            // Set before the write so that block requests arriving afterwards are served; if
            // opening or reading fails, the catch is reached first and no transfer starts.
            dfuOngoing = true;
            gatt.writeCharacteristic(versionCharacteristic);
            // Progress starts at 0 and is then raised per block by the callbacks.
            server.sendBroadcast("com.ixvivel.input.api.action.DFU_CHANGED", 0L, null);
        } catch (IOException ignored) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
