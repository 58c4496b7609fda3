package app.ota.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ota.callback.ConnectionCallback;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One GATT link to a device: it connects when made, reports to its callback (a device whose
 * services are not found within the config's timeout is reported as timed out), and writes and
 * reads characteristics one at a time for the OTA session.
 */
public final class ConnectSession extends BluetoothGattCallback {
    public final String address;
    public final ConnectConfig config;
    public final ConnectionCallback callback;
    public final BluetoothGatt gatt;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private volatile boolean closed;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            callback.onTimeout(address);
        }
    };

    public ConnectSession(Context context, String address, ConnectConfig config, ConnectionCallback callback) {
        this.address = address;
        this.config = config;
        this.callback = callback;
        callback.onConnecting(address);
        timer.postDelayed(timeout, config.timeoutMs);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        gatt = manager.getAdapter().getRemoteDevice(address).connectGatt(context, false, this);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (closed) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            timer.removeCallbacks(timeout);
            answers.offer("disconnected");
            callback.onDisconnect(address, gatt.getDevice(), status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        timer.removeCallbacks(timeout);
        callback.onResult(address, new DeviceCapabilities(gatt.getServices()));
        callback.onServicesDiscovered(address, gatt.getServices());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        answers.offer(status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        answers.offer(status == BluetoothGatt.GATT_SUCCESS ? characteristic.getValue() : status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        answers.offer(status == BluetoothGatt.GATT_SUCCESS ? value : status);
    }

    /** Writes value and waits until the device has taken it. */
    @SuppressWarnings("deprecation")
    public void write(BluetoothGattCharacteristic characteristic, byte[] value) throws IOException {
        answers.clear();
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic) || !Integer.valueOf(BluetoothGatt.GATT_SUCCESS).equals(answer())) {
            throw new IOException("write to " + address + " failed");
        }
    }

    /** Writes a command, then reads the device's answer back from the same characteristic. */
    public byte[] exchange(BluetoothGattCharacteristic characteristic, byte[] command) throws IOException {
        write(characteristic, command);
        Object answer = gatt.readCharacteristic(characteristic) ? answer() : null;
        if (!(answer instanceof byte[])) {
            throw new IOException("no answer from " + address);
        }
        return (byte[]) answer;
    }

    private Object answer() throws IOException {
        try {
            return answers.poll(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public void close() {
        closed = true;
        timer.removeCallbacks(timeout);
        gatt.disconnect();
        gatt.close();
    }
}
