/*
 * Keeps a Bluetooth LE GATT link to one device for a channel, relays its data both ways, and
 * pushes firmware images over optional OTA characteristics. Setup is a chain of callbacks:
 * connect, discover services, then enable notifications on the data characteristic and, if the OTA
 * service exists, on the version and block characteristics in turn. Each of these descriptor
 * writes is guarded by a 5 second timer. Outgoing packets are queued in a shared buffer and
 * written in chunks of at most 20 bytes, with one write in flight at a time. onConnectionChanged
 * either enters a reconnecting state or tears everything down.
 */
package com.ixvivel.game.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.SystemClock;

import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;

import connection.ConnectionUtil;
import messages.TimeSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * State is shared between the GattCallback binder thread, Timer threads and callers of the
 * overridden session methods. Only the send buffer, the timers and the activity time have locks.
 */
public final class BleOtaConnection extends BluetoothSession {
  // Client Characteristic Configuration descriptor
  public static final UUID configDescriptorUuid =
      UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  /**
   * Filled by onDeviceInfo before connecting. The three OTA UUIDs stay null when the caller passes
   * null.
   */
  public UUID serviceUuid;
  public UUID writeCharUuid;
  public UUID notifyCharUuid;
  public UUID otaServiceUuid;
  public UUID versionCharUuid;
  public UUID blockCharUuid;

  /**
   * A non-null gatt is what isReady reports; teardown closes it and sets it back to null.
   */
  public BluetoothGatt gatt = null;
  public BluetoothGattCharacteristic writeChar = null;
  public BluetoothGattCharacteristic notifyChar = null;
  public BluetoothGattCharacteristic versionChar = null;
  public BluetoothGattCharacteristic blockChar = null;

  /**
   * Holds bytes waiting to be written; only the first sendLength bytes are live. Guarded by
   * bufferLock. A packet that would push the total past 1 MiB is dropped and triggers
   * onConnectionChanged(false).
   */
  public final byte[] sendBuffer = new byte[1024 * 1024];
  public int sendLength = 0;
  /**
   * True while one writeChar write awaits onCharacteristicWrite, so sendNextChunk never starts a
   * second write.
   */
  public boolean writing = false;
  public final Object bufferLock = new Object();
  /**
   * Both timers are created fresh each time they are scheduled, and the old one is cancelled
   * first, so at most one of each is pending.
   */
  public Timer descriptorTimer = null;
  public Timer writeTimer = null;
  public final Object timerLock = new Object();

  public final Object activityLock = new Object();
  /**
   * Holds SystemClock.uptimeMillis() of the last GATT callback; onConnect compares it against a
   * 5000 ms limit.
   */
  public long lastActivityTime = 0;
  /**
   * Set while waiting for the link to come back. It blocks sendNextChunk and is cleared when setup
   * finishes or on teardown.
   */
  public boolean reconnecting = false;
  public boolean dfuOngoing = false;

  /**
   * Firmware transfer state: the image, its block size and the index of the block last sent. The
   * image has ceil(firmware.length / blockSize) blocks.
   */
  public int blockSize;
  public int blockIndex;
  public byte[] firmware;

  public final GattCallback gattCallback = new GattCallback();

  private final class GattCallback extends BluetoothGattCallback {
    @Override
    public void onConnectionStateChange(
        BluetoothGatt gatt, int status, int newState) {
      AppUtils.logLong("onConnectionStateChange: " + status + "(" + newState
                   + ")");
      // A successful connect starts discovery. Any failure status or a disconnect goes to
      // onConnectionChanged(false), and other states are ignored.
      if ((status == BluetoothGatt.GATT_SUCCESS)
          && (newState == BluetoothGatt.STATE_CONNECTED)) {
        gatt.discoverServices();
      } else if ((status != BluetoothGatt.GATT_SUCCESS)
                 || (newState == BluetoothGatt.STATE_DISCONNECTED)) {
        onConnectionChanged(false);
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      AppUtils.logLong("onServicesDiscovered: " + status);
      if (status == BluetoothGatt.GATT_SUCCESS) {
        // A failed discovery or a missing data service falls through to onConnectionChanged(false)
        // below.
        final BluetoothGattService service = gatt.getService(serviceUuid);
        if (service != null) {
          writeChar = service.getCharacteristic(writeCharUuid);
          notifyChar = service.getCharacteristic(notifyCharUuid);

          gatt.setCharacteristicNotification(notifyChar, true);
          BluetoothGattDescriptor notifyDescriptor =
              notifyChar.getDescriptor(configDescriptorUuid);
          notifyDescriptor.setValue(
              BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
          // onDescriptorWrite continues the setup chain. If it does not arrive within 5 s, the
          // timer calls onConnectionChanged(true).
          gatt.writeDescriptor(notifyDescriptor);
          scheduleDescriptorTimeout();
          return;
        }
      }
      onConnectionChanged(false);
    }

    @Override
    public void onCharacteristicChanged(
        BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic) {
      final byte[] value = characteristic.getValue();
      AppUtils.logLong("onCharacteristicChanged: " + AppUtils.toHex(value) + "("
                   + value.length + ")");
      updateActivity();
      // Notifications on the data characteristic go to feed; the OTA characteristics are only
      // logged or drive the block transfer.
      if (characteristic.getUuid().equals(notifyChar.getUuid())) {
        feed(value);
      } else if (characteristic.getUuid().equals(versionChar.getUuid())) {
        // Prints bytes 9, 8, 1 and 0 as a dotted version, so the value must be at least 10 bytes
        // long.
        AppUtils.logLong("OTA version: " + value[9] + "." + value[8]
                     + "."
                     + value[1] + "." + value[0]);
      } else if (characteristic.getUuid().equals(blockChar.getUuid())) {
        // The block index is little-endian in the first two bytes. For example, 0x05 0x01 gives
        // 0x0105 = 261.
        int block = (value[0] & 0xff) | ((value[1] << 8) & 0xff00);
        AppUtils.logLong("OTA block: " + block);
        // The device names the block it wants. It is honoured only during a transfer and only if
        // it is in range. For example, 1000 bytes with blockSize 256 make 4 blocks, so indexes 0
        // to 3 are accepted. Setting blockIndex makes later write completions continue from this
        // block.
        if (dfuOngoing && block < ((firmware.length + blockSize - 1) / blockSize)) {
          blockIndex = block;
          // Each packet is the 2-byte little-endian index followed by the block bytes. In the
          // example above, block 3 carries 1000 - 768 = 232 bytes, so the packet is 234 bytes.
          final byte[] data = new byte[Math.min(blockSize, firmware.length - blockIndex * blockSize) + 2];
          data[0] = (byte) (blockIndex & 0xff);
          data[1] = (byte) ((blockIndex >> 8) & 0xff);
          System.arraycopy(firmware, blockIndex * blockSize, data, 2, data.length - 2);
          blockChar.setValue(data);
          blockChar.setWriteType(
              BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
          BleOtaConnection.this.gatt.writeCharacteristic(blockChar);
          AppUtils.logLong("OTA writing block: " + blockIndex);

          // Progress is the percentage of blocks sent, including this one. For example, block 1 of
          // 4 gives (2 * 100) / 4 = 50.
          dispatcher.sendAction(channelId, "com.ixvivel.input.api.action.DFU_CHANGED",
              ((blockIndex + 1) * 100) / ((firmware.length + blockSize - 1) / blockSize));
        }
      }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic, int status) {
      final byte[] value = characteristic.getValue();
      AppUtils.logLong("onCharacteristicRead: " + AppUtils.toHex(value) + "("
                   + value.length + ")(" + status + ")");
      updateActivity();
      // Reads of the data characteristic are passed to feed only on success; the OTA reads only
      // log.
      if (characteristic.getUuid().equals(notifyChar.getUuid())) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
          feed(value);
        }
      } else if (characteristic.getUuid().equals(versionChar.getUuid())) {
        AppUtils.logLong("OTA version: " + value[9] + "." + value[8]
                     + "."
                     + value[1] + "." + value[0]);
      } else if (characteristic.getUuid().equals(blockChar.getUuid())) {
        int block = (value[0] & 0xff) | ((value[1] << 8) & 0xff00);
        AppUtils.logLong("OTA block: " + block);
      }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic, int status) {
      final byte[] value = characteristic.getValue();
      AppUtils.logLong("onCharacteristicWrite: " + status + "("
                   + AppUtils.toHex(value) + ")(" + value.length + ")");
      updateActivity();
      // value is the chunk that sendNextChunk set, so its length is the number of bytes just
      // written. For example, with sendLength 50 and a 20-byte chunk, the remaining 30 bytes move
      // to the front and sendLength becomes 30. On failure the bytes stay queued and writing is
      // cleared, but no next chunk is started here.
      if (characteristic.getUuid().equals(writeChar.getUuid())) {
        synchronized (bufferLock) {
          writing = false;
          if (status == BluetoothGatt.GATT_SUCCESS) {
            if (value.length == sendLength) {
              sendLength -= value.length;
            } else {
              try {
                System.arraycopy(
                    sendBuffer, value.length, sendBuffer, 0, sendLength - value.length);
                sendLength -= value.length;
              } catch (Exception e) {
                System.exit(0);
              }
            }
          }
        }
        // sendNextChunk takes bufferLock itself. The queue keeps draining only while writes
        // succeed.
        if (status == BluetoothGatt.GATT_SUCCESS) {
          sendNextChunk();
        }
      } else if (characteristic.getUuid().equals(versionChar.getUuid())) {
        AppUtils.logLong("OTA written identify");
      } else if (characteristic.getUuid().equals(blockChar.getUuid())) {
        // The total in this log is firmware.length / blockSize rounded down, so it can be one less
        // than the real block count.
        AppUtils.logLong("OTA written block: "
                     + ((value[0] & 0xff) | ((value[1] << 8) & 0xff00)) + "/"
                     + (firmware.length / blockSize));
        // Each completed block write sends the next block. For example, with 4 blocks, after block
        // 3 completes blockIndex becomes 4, which ends the transfer and reports 4 * 100 / 4 = 100.
        ++blockIndex;
        if (blockIndex < ((firmware.length + blockSize - 1) / blockSize)) {
          final byte[] data = new byte[Math.min(blockSize, firmware.length - blockIndex * blockSize) + 2];
          data[0] = (byte) (blockIndex & 0xff);
          data[1] = (byte) ((blockIndex >> 8) & 0xff);
          System.arraycopy(firmware, blockIndex * blockSize, data, 2, data.length - 2);
          blockChar.setValue(data);
          blockChar.setWriteType(
              BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
          BleOtaConnection.this.gatt.writeCharacteristic(blockChar);
          AppUtils.logLong("OTA writing block: " + blockIndex);

          dispatcher.sendAction(channelId, "com.ixvivel.input.api.action.DFU_CHANGED",
              ((blockIndex + 1) * 100) / ((firmware.length + blockSize - 1) / blockSize));
        } else {
          AppUtils.logLong("OTA done");
          dispatcher.sendAction(channelId, "com.ixvivel.input.api.action.DFU_CHANGED",
              (blockIndex * 100) / ((firmware.length + blockSize - 1) / blockSize));
          // Clearing the flag lets onCommandResult start another transfer and makes later block
          // notifications be ignored.
          dfuOngoing = false;
        }
      }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
        BluetoothGattDescriptor descriptor, int status) {
      AppUtils.logLong("onDescriptorWrite: " + status + "("
                   + descriptor.getUuid().toString() + ")");
      updateActivity();
      // Each step cancels the pending timer and, on success, enables notifications on the next
      // characteristic in the order data, version, block. If the OTA service is absent, setup ends
      // after the data characteristic without OTA support.
      if (descriptor.getUuid().equals(configDescriptorUuid)) {
        if (descriptor.getCharacteristic().equals(notifyChar)) {
          cancelDescriptorTimeout();
          if (status == BluetoothGatt.GATT_SUCCESS) {
            final BluetoothGattService service = gatt.getService(otaServiceUuid);
            if (service != null) {
              versionChar = service.getCharacteristic(versionCharUuid);
              gatt.setCharacteristicNotification(versionChar, true);
              BluetoothGattDescriptor versionDescriptor =
                  versionChar.getDescriptor(configDescriptorUuid);
              versionDescriptor.setValue(
                  BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
              gatt.writeDescriptor(versionDescriptor);
              scheduleDescriptorTimeout();
              return;
            } else {
              // Setup ends in state 2. Clearing reconnecting lets sendNextChunk resume writing
              // queued data.
              setState(2);
              reconnecting = false;
              return;
            }
          }
          // A failed descriptor write hands over to onConnectionChanged(false), which either waits
          // to reconnect or tears down.
          onConnectionChanged(false);
        } else if (descriptor.getCharacteristic().equals(versionChar)) {
          cancelDescriptorTimeout();
          if (status == BluetoothGatt.GATT_SUCCESS) {
            final BluetoothGattService service = gatt.getService(otaServiceUuid);
            if (service != null) {
              blockChar = service.getCharacteristic(blockCharUuid);
              gatt.setCharacteristicNotification(blockChar, true);
              BluetoothGattDescriptor versionDescriptor =
                  blockChar.getDescriptor(configDescriptorUuid);
              versionDescriptor.setValue(
                  BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
              gatt.writeDescriptor(versionDescriptor);
              scheduleDescriptorTimeout();
              return;
            } else {
              setState(2);
              reconnecting = false;
              return;
            }
          }
          onConnectionChanged(false);
        } else if (descriptor.getCharacteristic().equals(blockChar)) {
          cancelDescriptorTimeout();
          if (status == BluetoothGatt.GATT_SUCCESS) {
            // The block characteristic is the last step; once it succeeds the link is fully set up
            // with OTA available.
            setState(2);
            reconnecting = false;
            return;
          }
          onConnectionChanged(false);
        }
      }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
      // MTU and PHY results are only logged; the chunk size in sendNextChunk does not depend on
      // them.
      super.onMtuChanged(gatt, mtu, status);
      AppUtils.logLong("onMtuChanged: " + status + "(" + mtu + ")");
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
      super.onPhyUpdate(gatt, txPhy, rxPhy, status);
      AppUtils.logLong("onPhyUpdate: " + status + "(" + txPhy + "/" + rxPhy + ")");
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
      super.onPhyRead(gatt, txPhy, rxPhy, status);
      AppUtils.logLong("onPhyRead: " + status + "(" + txPhy + "/" + rxPhy + ")");
    }
  }

  public BleOtaConnection(int channelId) {
    super(channelId);
  }

  /**
   * uptimeMillis does not advance during deep sleep, so time spent asleep does not count as
   * inactivity.
   */
  public void updateActivity() {
    synchronized (activityLock) {
      lastActivityTime = SystemClock.uptimeMillis();
    }
  }

  public void cancelDescriptorTimeout() {
    synchronized (timerLock) {
      if (descriptorTimer != null) {
        descriptorTimer.cancel();
        descriptorTimer = null;
      }
    }
  }

  /**
   * Replaces any pending timeout. When it fires it calls onConnectionChanged(true), which always
   * takes the teardown branch because keepReconnecting is true.
   */
  public void scheduleDescriptorTimeout() {
    cancelDescriptorTimeout();

    synchronized (timerLock) {
      descriptorTimer = new Timer();
      descriptorTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          AppUtils.logLong("writeDescriptor/re-connect timeout");
          cancelDescriptorTimeout();
          onConnectionChanged(true);
        }
      }, 5000);
    }
  }

  /**
   * When the channel is connected and there has been no GATT activity for more than 5 s, queues a
   * packet from TimeSource.create(). Resetting the activity time means repeated calls send again
   * only after another 5 s of silence.
   */
  @Override
  public void onConnect() {
    if (Device.getInstance().isConnected(channelId)) {
      boolean timeout = false;
      synchronized (activityLock) {
        if ((SystemClock.uptimeMillis() - lastActivityTime) > 5000) {
          timeout = true;
        }
      }
      if (timeout) {
        onPacket(TimeSource.create());
        updateActivity();
      }
    }
  }

  /**
   * Uses value as the requested MTU. On API 26 and up it also asks for the 2M PHY and high
   * connection priority; the outcomes only reach the logging callbacks.
   */
  @Override
  public void onStatus(int value) {
    AppUtils.logLong("request mtu: " + value);
    if (gatt != null) {
      gatt.requestMtu(value);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
      }
    }
  }

  @Override
  public boolean isReady() {
    return (gatt != null);
  }

  /**
   * UUID.fromString throws on a malformed string, and on null for the three required UUIDs. If the
   * channel is already connected to the same address, only the state is reported. Otherwise the
   * old link is dropped and a new one is opened.
   */
  @Override
  public void onDeviceInfo(
      String address, String serviceUuid, String writeCharUuid, String notifyCharUuid,
      String otaServiceUuid, String versionCharUuid, String blockCharUuid) {
    AppUtils.logLong("connect gatt: " + address + "/"
                 + otaServiceUuid
                 + "/" + versionCharUuid + "/" + blockCharUuid);
    this.serviceUuid = UUID.fromString(serviceUuid);
    this.writeCharUuid = UUID.fromString(writeCharUuid);
    this.notifyCharUuid = UUID.fromString(notifyCharUuid);
    this.otaServiceUuid =
        (otaServiceUuid == null) ? null : UUID.fromString(otaServiceUuid);
    this.versionCharUuid =
        (versionCharUuid == null) ? null : UUID.fromString(versionCharUuid);
    this.blockCharUuid =
        (blockCharUuid == null) ? null : UUID.fromString(blockCharUuid);
    if (Device.getInstance().isConnected(channelId)
        && address.equals(getAddress())) {
      dispatcher.sendAction(channelId, "com.ixvivel.input.api.action.DEV_STATE_CHANGED", 0);
    } else {
      onConnectionChanged(false);
      BluetoothDevice device;
      // device is written and read under this object's lock. The local copy is used for
      // connectGatt afterwards.
      synchronized (this) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        dispatcher.sendDeviceInfo(channelId, getAddress(), getName(), "");
        device = this.device;
      }
      // Without a name there is no connection attempt and the state stays 0.
      if (getName() == null) {
        setState(0);
      } else {
        setState(1);
        // autoConnect is true, so the stack keeps trying to connect in the background instead of
        // failing fast.
        gatt = device.connectGatt(this.dispatcher.context, true, gattCallback);
      }
    }

    // Sent on both paths, after any connection attempt has started.
    dispatcher.sendAction(channelId, "com.ixvivel.input.api.action.TOP_APP_CHANGED", 0);
  }

  /**
   * Requires a live gatt and a data characteristic that supports either kind of write.
   */
  public boolean isWritable() {
    return (gatt != null) && (writeChar != null)
        && (((writeChar.getProperties()
                 & BluetoothGattCharacteristic.PROPERTY_WRITE)
            > 0)
            || ((writeChar.getProperties()
                   & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
                > 0));
  }

  /**
   * Sends at most one chunk per call. The rest goes out as each write completes, so 45 queued
   * bytes leave as 20, 20 and 5. Bytes stay in the buffer until their write is confirmed.
   */
  public void sendNextChunk() {
    synchronized (bufferLock) {
      if (isWritable() && !writing && !reconnecting) {
        if (sendLength > 0) {
          // 20 bytes fits the default ATT MTU of 23 minus its 3-byte header, whatever MTU was
          // negotiated.
          final int length = Math.min(sendLength, 20);
          final ByteBuffer part = ByteBuffer.allocate(length);
          part.put(sendBuffer, 0, length);
          writeChar.setValue(part.array());

          // Write-without-response is used whenever the characteristic supports it; otherwise
          // writes are acknowledged.
          if ((writeChar.getProperties()
                  & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
              > 0) {
            writeChar.setWriteType(
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
          } else {
            writeChar.setWriteType(
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
          }

          // A refused write leaves writing false and schedules a WriteRetryTask after 100 ms on a
          // fresh Timer, replacing any pending one.
          if (!gatt.writeCharacteristic(writeChar)) {
            AppUtils.logLong("continueWrite: writeCharacteristic return false");
            if (writeTimer != null) {
              writeTimer.cancel();
              writeTimer = null;
            }
            writeTimer = new Timer();
            writeTimer.schedule(new WriteRetryTask(this), 100);
          } else {
            writing = true;
          }
        }
      }
    }
  }

  /**
   * Packets arriving while the link is not writable are dropped. For example, with 1048000 bytes
   * queued, a 600-byte packet exceeds 1048576 and also goes to onConnectionChanged(false) without
   * being queued.
   */
  @Override
  public void onPacket(byte[] packet) {
    AppUtils.logLong("write: " + AppUtils.toHex(packet) + "(" + packet.length + ")("
                 + sendLength + ")");
    synchronized (bufferLock) {
      if (isWritable()) {
        if ((sendLength + packet.length) <= sendBuffer.length) {
          try {
            System.arraycopy(
                packet, 0, sendBuffer, sendLength, packet.length);
            sendLength += packet.length;
          } catch (Exception e) {
            System.exit(0);
          }
        } else {
          onConnectionChanged(false);
        }
      }
    }
    AppUtils.logLong("write: done(" + sendLength + ")");
    sendNextChunk();
  }

  /**
   * Passing true forces the teardown branch of onConnectionChanged.
   */
  @Override
  public void onClosed() {
    onConnectionChanged(true);
  }

  /**
   * Starts a transfer only when none is running and both OTA characteristics are set up. It reads
   * the whole file into firmware and writes its first 16 bytes to the version characteristic. No
   * block is sent here; block writes begin when the device notifies a block index on the block
   * characteristic.
   */
  @Override
  public void onCommandResult(int blockSize, String filePath) {
    AppUtils.logLong("start dfu: " + filePath + ", block size: " + blockSize);
    if (dfuOngoing) {
      AppUtils.logLong("dfu is already ongoing");
      return;
    }
    if (gatt == null || versionChar == null || blockChar == null) {
      AppUtils.logLong("dfu is not available");
      return;
    }
    InputStream is = null;
    try {
      final File f = new File(filePath);
      BleOtaConnection.this.firmware = new byte[(int) f.length()];
      is = new FileInputStream(f);
      is.read(BleOtaConnection.this.firmware);
      dfuOngoing = true;
      BleOtaConnection.this.blockSize = blockSize;

      byte[] identify = new byte[16];
      System.arraycopy(BleOtaConnection.this.firmware, 0, identify, 0, 16);
      versionChar.setValue(identify);
      versionChar.setWriteType(
          BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
      gatt.writeCharacteristic(versionChar);

      dispatcher.sendAction(channelId, "com.ixvivel.input.api.action.DFU_CHANGED", 0);
    } catch (IOException e) {
      // ignore
      return;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException ignore) {
        }
      }
    }
  }

  /**
   * Waits to reconnect only if the channel is connected, keepReconnecting is false, the screen is
   * interactive and the name and address match. That wait is entered once, shows state 3, and ends
   * in teardown after 5 s unless setup completes first. Every other case tears down immediately.
   */
  @Override
  public void onConnectionChanged(boolean keepReconnecting) {
    final Device device = Device.getInstance();
    if (device.isConnected(channelId) && !keepReconnecting
        && dispatcher.powerManager.isInteractive()
        && ConnectionUtil.matches(getName(), getAddress())) {
      if (!reconnecting) {
        reconnecting = true;
        scheduleDescriptorTimeout();
        setState(3);
      }
    } else {
      setState(0);
      // The link is disconnected before it is closed. Setting gatt to null makes isReady false and
      // lets a later onDeviceInfo open a new link.
      if (gatt != null) {
        gatt.disconnect();
      }
      if (gatt != null) {
        gatt.close();
        gatt = null;
      }

      reconnecting = false;
      dfuOngoing = false;

      writeChar = null;

      // Queued outgoing data and the in-flight flag are discarded along with the inherited
      // bufferLength, so nothing sent before teardown is written afterwards.
      bufferLength = 0;
      sendLength = 0;
      writing = false;
    }
  }
}
