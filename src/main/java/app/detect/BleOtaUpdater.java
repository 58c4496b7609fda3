/*
 * Drives a Bluetooth LE device over GATT: it connects, finds the configured services, turns on
 * notifications for up to three characteristics in turn, queues outgoing bytes and streams them
 * out in pieces, and sends a firmware image block by block when the device asks for each block.
 * onDeviceInfoUpdate sets the UUIDs and starts the connection, and the gattCallback methods then
 * carry discovery, the notification setup and every transfer forward. writeLock guards the pending
 * buffer and the busy flag, timerLock guards the single timeout timer, and activityLock guards the
 * last-activity timestamp. onBoolChanged is the common path for failures, retries and teardown.
 */
package app.detect;

import common.DeviceLabelFormatter;
import app.shared.EffectMode;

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


import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public final class BleOtaUpdater extends BluetoothInputHandler
{
  /**
   * Descriptor UUID written with ENABLE_NOTIFICATION_VALUE on each characteristic whose
   * notifications are turned on.
   */
  public static final UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  public BluetoothGatt gatt = null;
  /**
   * Whole firmware image read by onTextNotify; block n covers bytes n*blockSize up to the smaller
   * of (n+1)*blockSize and firmware.length.
   */
  public byte[] firmware;

  /**
   * Payload bytes per firmware block, taken from the mtu argument of onTextNotify; each block
   * write adds a 2-byte little-endian block index in front.
   */
  public int blockSize;
  public int blockIndex;
  /**
   * Set once the image is read and the header is sent, and cleared after the last block write
   * completes; a second onTextNotify is refused while it is set.
   */
  public boolean dfuOngoing;

  public UUID primaryServiceUuid;
  public UUID writeCharUuid;
  public UUID notifyCharUuid;
  public UUID otaServiceUuid;
  public UUID identifyCharUuid;
  public UUID blockCharUuid;

  public BluetoothGattCharacteristic writeCharacteristic = null;
  public BluetoothGattCharacteristic notifyCharacteristic = null;
  public BluetoothGattCharacteristic identifyCharacteristic = null;
  public BluetoothGattCharacteristic blockCharacteristic = null;

  /**
   * Outgoing byte queue of 2048*512 = 1,048,576 bytes; the unsent data always starts at index 0
   * and runs for pendingLength bytes.
   */
  public final byte[] pendingBuffer = new byte[2048*512];  //1M
  public int pendingLength = 0;
  /**
   * True while a piece from continueWrite is in flight; it is cleared in onCharacteristicWrite, so
   * only one piece is outstanding at a time.
   */
  public boolean writeBusy = false;
  public final Object writeLock = new Object();

  public Timer timeoutTimer = null;
  public Timer retryTimer = null;

  public final Object timerLock = new Object();
  public final Object activityLock = new Object();
  /**
   * Uptime in ms of the last GATT callback or idle packet, read by onDeviceDisconnected to measure
   * idle time.
   */
  public long lastActivityTime = 0;
  /**
   * Set while a retry timeout runs after onBoolChanged; continueWrite holds back queued writes
   * while it is set.
   */
  public boolean retrying = false;

  /**
   * Retry timeout in ms used by onBoolChanged, replaced by the note argument of
   * onDeviceInfoUpdate.
   */
  public int timeoutMs = 5000;
  public boolean autoRetry = false;

  public final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
  {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
      AppUtils.logLong("onConnectionStateChange: "+status+"("+newState+")");

      // Any non-success status, or a clean disconnect, goes to onBoolChanged(false), which either
      // tears down or starts one retry timeout.
      if(status == BluetoothGatt.GATT_SUCCESS)
      {
        if(newState == BluetoothProfile.STATE_CONNECTED)
          gatt.discoverServices();
        else if(newState == BluetoothProfile.STATE_DISCONNECTED)
          onBoolChanged(false);
      }
      else
        onBoolChanged(false);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
      AppUtils.logLong("onServicesDiscovered: "+status);

      // Fetches the write and notify characteristics, then enables notify by writing its
      // descriptor; the rest of the setup continues in onDescriptorWrite once that write
      // completes.
      if(status == BluetoothGatt.GATT_SUCCESS)
      {
        final BluetoothGattService service = gatt.getService(primaryServiceUuid);
        if(service != null)
        {
          writeCharacteristic = service.getCharacteristic(writeCharUuid);
          notifyCharacteristic = service.getCharacteristic(notifyCharUuid);
          gatt.setCharacteristicNotification(notifyCharacteristic, true);
          final BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(uuid);
          descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
          gatt.writeDescriptor(descriptor);

          // If the descriptor write never reports back within 5000 ms, the timer calls
          // onBoolChanged(true) and tears the connection down.
          startTimeout(5000);

          return;
        }
      }

      onBoolChanged(false);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
    {
      super.onMtuChanged(gatt, mtu, status);
      AppUtils.logLong("onMtuChanged: " + status + '(' + mtu + ')');
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status)
    {
      super.onPhyUpdate(gatt, txPhy, rxPhy, status);
      AppUtils.logLong("onPhyUpdate: " + status + '(' + txPhy + '/' + rxPhy + ')');
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status)
    {
      super.onPhyRead(gatt, txPhy, rxPhy, status);
      AppUtils.logLong("onPhyRead: " + status + '(' + txPhy + '/' + rxPhy + ')');
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
      AppUtils.logLong("onDescriptorWrite: " + status + '(' + descriptor.getUuid().toString() + ')');

      updateActivityTime();
      // Notification setup runs as a chain, notify then identify then block, and each next
      // descriptor is written only from this callback because BluetoothGatt runs one operation at
      // a time; each step cancels the timeout the previous step started.
      if(descriptor.getUuid().equals(uuid))
      {
        if(descriptor.getCharacteristic().equals(notifyCharacteristic))
        {
          cancelTimeout();

          if(status == BluetoothGatt.GATT_SUCCESS)
          {
            // Without the update service the chain stops here, with state 2 and no retry pending,
            // and firmware update stays unavailable because identifyCharacteristic remains null.
            final BluetoothGattService service = gatt.getService(otaServiceUuid);
            if(service != null)
            {
              identifyCharacteristic = service.getCharacteristic(identifyCharUuid);
              gatt.setCharacteristicNotification(identifyCharacteristic, true);
              final BluetoothGattDescriptor d = identifyCharacteristic.getDescriptor(uuid);
              d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
              gatt.writeDescriptor(d);

              startTimeout(5000);

              return;
            }

            setConnectionState(2);
            retrying = false;
          }
          else
            onBoolChanged(false);
        }
        else if(descriptor.getCharacteristic().equals(identifyCharacteristic))
        {
          cancelTimeout();

          if(status == BluetoothGatt.GATT_SUCCESS)
          {
            final BluetoothGattService service = gatt.getService(otaServiceUuid);
            if(service != null)
            {
              blockCharacteristic = service.getCharacteristic(blockCharUuid);
              gatt.setCharacteristicNotification(blockCharacteristic, true);
              final BluetoothGattDescriptor d = blockCharacteristic.getDescriptor(uuid);
              d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
              gatt.writeDescriptor(d);

              startTimeout(5000);

              return;
            }

            setConnectionState(2);
            retrying = false;
          }
          else
            onBoolChanged(false);
        }
        else if(descriptor.getCharacteristic().equals(blockCharacteristic))
        {
          // Last link of the chain: the block notifications are on, so setup is complete.
          cancelTimeout();

          if(status == BluetoothGatt.GATT_SUCCESS)
          {
            setConnectionState(2);
            retrying = false;
          }
          else
            onBoolChanged(false);
        }
      }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
      final byte[] data = characteristic.getValue();
      AppUtils.logLong("onCharacteristicChanged: " + AppUtils.toHex(data) + '(' + data.length + ')');

      updateActivityTime();
      // Data on the notify characteristic goes to the inherited appendData; identify carries a
      // version, and block carries a block number requested by the device.
      if(characteristic.getUuid().equals(notifyCharacteristic.getUuid()))
      {
        appendData(data);
      }
      else if(characteristic.getUuid().equals(identifyCharacteristic.getUuid()))
      {
        AppUtils.logLong("OTA version: "+data[9]+"."+data[8]+"."+data[1]+"."+data[0]);
      }
      else if(characteristic.getUuid().equals(blockCharacteristic.getUuid()))
      {
        // Block number is little-endian in the first two bytes, e.g. 0x2C, 0x01 gives 44 | 256 =
        // 300.
        final int block = (data[0]&0xff) | ((data[1]<<8)&0xff00);
        AppUtils.logLong("OTA block: " + block);

        //write data[block*mtu]

        if(dfuOngoing && block < (firmware.length+blockSize-1)/blockSize)
        {
          // Jumping to the requested block also moves the chain in onCharacteristicWrite, which
          // goes on from this index.
          blockIndex = block;
          // Chunk length is the block payload plus 2 index bytes; e.g. a 1000-byte image with
          // blockSize 244 has (1000+243)/244 = 5 blocks, so block 4 carries 1000-976 = 24 bytes in
          // a 26-byte chunk.
          final byte[] chunk = new byte[Math.min(blockSize, firmware.length-blockIndex*blockSize)+2];
          chunk[0] = (byte)(blockIndex & 0xff);
          chunk[1] = (byte)((blockIndex>>8) & 0xff);
          System.arraycopy(firmware, blockIndex*blockSize, chunk, 2, chunk.length-2);
          blockCharacteristic.setValue(chunk);
          blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
          BleOtaUpdater.this.gatt.writeCharacteristic(blockCharacteristic);

          // Progress counts blocks sent including this one; in the 5-block example, block 2
          // reports 100*3/5 = 60.
          final int percent = 100*(blockIndex+1)/((firmware.length+blockSize-1)/blockSize);
          AppUtils.logLong("OTA writing block: "+blockIndex+", percent: "+percent+"%");
          listener.broadcastAction("com.ixvivel.input.api.action.DFU_CHANGED", percent, null);
        }
      }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
      final byte[] data = characteristic.getValue();
      AppUtils.logLong("onCharacteristicRead: " + AppUtils.toHex(data) + '(' + data.length + ")(" + status + ')');

      updateActivityTime();
      if(characteristic.getUuid().equals(notifyCharacteristic.getUuid()))
      {
        if(status == BluetoothGatt.GATT_SUCCESS)
          appendData(data);
      }
      else if(characteristic.getUuid().equals(identifyCharacteristic.getUuid()))
      {
        AppUtils.logLong("OTA version: "+data[9]+"."+data[8]+"."+data[1]+"."+data[0]);
      }
      else if(characteristic.getUuid().equals(blockCharacteristic.getUuid()))
      {
        final int block = (data[0]&0xff) | ((data[1]<<8)&0xff00);
        AppUtils.logLong("OTA block: "+block);
      }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
      final byte[] data = characteristic.getValue();
      AppUtils.logLong("onCharacteristicWrite: "+status + '(' + AppUtils.toHex(data) + ')'+'('+data.length+')');

      updateActivityTime();
      if(characteristic.getUuid().equals(writeCharacteristic.getUuid()))
      {
        synchronized(writeLock)
        {
          // Cleared before the status check so that a failed write does not leave the queue
          // blocked; on failure the queue is not retried here.
          writeBusy = false;

          if(status == BluetoothGatt.GATT_SUCCESS)
          {
            // A successful write removes its bytes from the front of the queue: e.g. 45 queued, 20
            // written leaves the other 25 shifted to index 0, then 5 after the next write, then 0.
            if(data.length == pendingLength)
              pendingLength -= data.length;
            else
            {
              try
              {
                System.arraycopy(pendingBuffer, data.length, pendingBuffer, 0, pendingLength-data.length);
                pendingLength -= data.length;
              }
              catch (Exception e)
              {
                System.exit(0);
              }
            }
          }
        }

        // Sends the next piece outside the lock's first block; continueWrite takes writeLock
        // itself.
        if(status == BluetoothGatt.GATT_SUCCESS)
          continueWrite();
      }
      else if(characteristic.getUuid().equals(identifyCharacteristic.getUuid()))
      {
        AppUtils.logLong("OTA written identify");
      }
      else if(characteristic.getUuid().equals(blockCharacteristic.getUuid()))
      {
        // Completion of one block write moves on to the next block until blockCount is reached, so
        // the image streams without waiting for a request for each block.
        final int block = (data[0]&0xff) | ((data[1]<<8)&0xff00);
        AppUtils.logLong("OTA written block: "+block + '/' + (firmware.length/blockSize));

        //write next block
        final int blockCount = (firmware.length+blockSize-1)/blockSize;
        if(++blockIndex < blockCount)
        {
          final byte[] chunk = new byte[Math.min(blockSize, firmware.length-blockIndex*blockSize)+2];
          chunk[0] = (byte)(blockIndex & 0xff);
          chunk[1] = (byte)((blockIndex>>8) & 0xff);
          System.arraycopy(firmware, blockIndex*blockSize, chunk, 2, chunk.length-2);
          blockCharacteristic.setValue(chunk);
          blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
          BleOtaUpdater.this.gatt.writeCharacteristic(blockCharacteristic);

          final int percent = 100*(blockIndex+1)/blockCount;
          AppUtils.logLong("OTA writing block: "+blockIndex+" percent: "+percent+"%");
          listener.broadcastAction("com.ixvivel.input.api.action.DFU_CHANGED", percent, null);
        }
        else
        {
          // Reached once blockIndex equals blockCount, so the reported percentage is 100.
          final int percent = 100*blockIndex/blockCount;
          AppUtils.logLong("OTA done "+percent+"%");
          listener.broadcastAction("com.ixvivel.input.api.action.DFU_CHANGED", percent, null);
          dfuOngoing = false;
        }

      }
    }
  };

  public BleOtaUpdater(int id, DeviceInputManager l)
  {
    super(id, l);
  }

  /**
   * Forces a full teardown, since reset bypasses the retry branch of onBoolChanged.
   */
  @Override
  public final void onDeviceReset()
  {
    onBoolChanged(true);
  }

  @Override
  public final void onDeviceDisconnected()
  {
    // While connected, an idle time above 5000 ms queues one packet built by
    // EffectMode.buildPacket and refreshes the timestamp, so the next packet needs another 5000 ms
    // of silence.
    if(isConnected())
    {
      boolean updateNeeded = false;
      synchronized(activityLock)
      {
        final long idleTime = SystemClock.uptimeMillis()-lastActivityTime;
        if(idleTime > 5000)
          updateNeeded = true;
      }
      if(updateNeeded)
      {
        final byte[] data = EffectMode.buildPacket();
        onRawData(data);
        updateActivityTime();
      }
    }
  }

  /**
   * The primary, write and notify strings go straight to UUID.fromString, while the three
   * update-service strings may be null; note becomes the retry timeout and reset becomes
   * autoRetry.
   */
  @Override
  public final void onDeviceInfoUpdate(final String address, final String primaryService, final String writeChar, final String notifyChar, final String otaService, final String identifyChar, final String blockChar, int note, boolean reset)
  {
    AppUtils.logLong("connect gatt: "+address + '/' + otaService+'/'+identifyChar+'/'+blockChar);

    primaryServiceUuid = UUID.fromString(primaryService);
    writeCharUuid = UUID.fromString(writeChar);
    notifyCharUuid = UUID.fromString(notifyChar);
    otaServiceUuid = otaService == null ? null : UUID.fromString(otaService);
    identifyCharUuid = identifyChar == null ? null : UUID.fromString(identifyChar);
    blockCharUuid = blockChar == null ? null : UUID.fromString(blockChar);
    timeoutMs = note;
    autoRetry = reset;

    // Already connected to the same address: the new UUIDs only take effect at the next service
    // discovery, and only a state-change broadcast goes out.
    if(isConnected() && address.equals(getAddress()))
    {
      listener.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", deviceId, null);
    }
    else
    {
      // Tears down or schedules a retry for any current link before a new device is resolved.
      onBoolChanged(false);

      final BluetoothDevice dev;
      // device and deviceInfo are read by other threads under this object's monitor, so they are
      // replaced together, and a local copy is taken for the connect below.
      synchronized(BleOtaUpdater.this)
      {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        deviceInfo = "";
        parseDeviceInfo();
        dev = device;
      }

      final String name = getName();
      if(name == null)
      {
        System.exit(0);
      }
      else
      {
        setConnectionState(1);
        // autoConnect is true, so the system connects whenever the device comes in range; the
        // callback then drives discovery.
        gatt = dev.connectGatt(InputClient.getInstance().context, true, gattCallback);
      }
    }

    // Broadcast only when the listener holds a non-empty deviceModel, read under the listener's
    // monitor.
    String name;
    synchronized(listener)
    {
      name = listener.deviceModel;
    }
    if(!name.isEmpty())
    {
      listener.broadcastAction("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0, null);
    }
  }

  @Override
  public final void onBoolChanged(boolean reset)
  {
    // Tears down when not connected, on forced reset, when the listener is not paused, or when the
    // device no longer matches DeviceLabelFormatter; the queue and writer are cleared so nothing
    // stale is sent on the next connect.
    if(!isConnected() || reset || !listener.isPaused() || !DeviceLabelFormatter.matchesDevice(getName(), getAddress()))
    {
      setConnectionState(0);
      if(gatt != null)
        gatt.disconnect();
      if(gatt != null)
      {
        gatt.close();
        gatt = null;
      }
      writeCharacteristic = null;
      bufferLength = 0;
      pendingLength = 0;
      writeBusy = false;

      retrying = false;
    }
    else if(!retrying)
    {
      // Starts only one retry window; when it expires, the timeout task calls onBoolChanged(true)
      // and tears down.
      retrying = true;
      startTimeout(timeoutMs);
      if(!autoRetry)
        setConnectionState(3);
    }
  }

  /**
   * Appends data to the queue and starts sending; bytes are dropped when no writable
   * characteristic exists.
   */
  @Override
  public final void onRawData(final byte[] data)
  {
    AppUtils.logLong("write: " + AppUtils.toHex(data) + '(' + data.length + ')' + '('+pendingLength+')');

    synchronized(writeLock)
    {
      if(isWritable())
      {
        // Overflowing the 1,048,576-byte queue drops the data and goes through
        // onBoolChanged(false) instead of growing the buffer.
        if(pendingLength+data.length > pendingBuffer.length)
          onBoolChanged(false);
        else
        {
          try
          {
            System.arraycopy(data, 0, pendingBuffer, pendingLength, data.length);
            pendingLength += data.length;
          }
          catch (Exception e)
          {
            System.exit(0);
          }
        }
      }
    }

    AppUtils.logLong("write: done"+'('+pendingLength+')');

    continueWrite();
  }

  /**
   * Starts a firmware update: it reads the file named filename into firmware, uses mtu as the
   * block size and sends the first 16 bytes to the identify characteristic; the device then
   * requests blocks through block notifications.
   */
  @Override
  public final void onTextNotify(int mtu, String filename)
  {
    AppUtils.logLong("start dfu: "+filename);

    if(dfuOngoing)
    {
      AppUtils.logLong("dfu is already ongoing");
      return;
    }

    // Update needs a live connection whose setup reached the identify characteristic.
    if(gatt == null || identifyCharacteristic == null)
    {
      AppUtils.logLong("dfu is not available");
      return;
    }

    FileInputStream fis = null;
    try
    {
      File path = new File(filename);
      // The array is sized from the file length; an IOException from reading is swallowed, which
      // leaves dfuOngoing false.
      firmware = new byte[(int)path.length()];
      fis = new FileInputStream(path);
      fis.read(firmware);

      dfuOngoing = true;
      blockSize = mtu;

      byte[] header = new byte[16];
      System.arraycopy(firmware, 0, header, 0, header.length);
      identifyCharacteristic.setValue(header);
      identifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
      gatt.writeCharacteristic(identifyCharacteristic);

      listener.broadcastAction("com.ixvivel.input.api.action.DFU_CHANGED", 0, null);
    }
    catch(IOException e)
    {
    }
    finally
    {
      if(fis != null)
      {
        try
        {
          fis.close();
        }
        catch(IOException e)
        {
        }
      }
    }
  }

  /**
   * Asks for the given MTU; on API 26 and later it also prefers the 2M PHY both ways and high
   * connection priority, and the results arrive only as log lines in the callbacks.
   */
  @Override
  public final void onIntChanged(int mtu)
  {
    AppUtils.logLong("request mtu: " + mtu);

    if(gatt != null)
    {
      gatt.requestMtu(mtu);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
        gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
      }
    }
  }
  /**
   * Keeps at most one pending timeout, since any earlier timer is cancelled first; on expiry it
   * forces a teardown through onBoolChanged(true).
   */
  public final void startTimeout(int timeoutMs)
  {
    cancelTimeout();

    synchronized(timerLock)
    {
      timeoutTimer = new Timer();
      timeoutTimer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          AppUtils.logLong("writeDescriptor/re-connect timeout");

          // Clears the field, so a later cancelTimeout or startTimeout does not act on this
          // finished timer.
          cancelTimeout();
          onBoolChanged(true);
        }
      }, timeoutMs);
    }
  }

  public final void cancelTimeout()
  {
    synchronized(timerLock)
    {
      if(timeoutTimer != null)
      {
        timeoutTimer.cancel();
        timeoutTimer = null;
      }
    }
  }

  /**
   * Writable when a connection exists and the write characteristic supports either write or
   * write-without-response.
   */
  public final boolean isWritable()
  {
    return gatt != null && writeCharacteristic != null && ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 || (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0);
  }

  /**
   * Sends the front of the queue in pieces of at most 20 bytes, one at a time, preferring
   * write-without-response when the characteristic offers it; onCharacteristicWrite calls it again
   * for the next piece.
   */
  public final void continueWrite()
  {
    synchronized(writeLock)
    {
      if(isWritable() && !writeBusy && !retrying && pendingLength > 0)
      {
        int bytes = Math.min(pendingLength, 20);
        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        buffer.put(pendingBuffer, 0, bytes);
        writeCharacteristic.setValue(buffer.array());
        final int props = writeCharacteristic.getProperties();
        if((props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0)
          writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        else
          writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // A refused write leaves writeBusy false and the queue untouched, and a RetryTask for this
        // updater is scheduled 100 ms later, replacing any earlier retry timer.
        if(!gatt.writeCharacteristic(writeCharacteristic))
        {
          AppUtils.logLong("continueWrite: writeCharacteristic return false");

          if(retryTimer != null)
          {
            retryTimer.cancel();
            retryTimer = null;
          }
          retryTimer = new Timer();
          retryTimer.schedule(new RetryTask(this), 100);
        }
        else
          writeBusy = true;
      }
    }
  }

  /**
   * Stamps uptime under activityLock; it is called from each GATT callback that touches data, and
   * after an idle packet.
   */
  public final void updateActivityTime()
  {
    synchronized(activityLock)
    {
      lastActivityTime = SystemClock.uptimeMillis();
    }
  }
}
