package bledevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.ixvivel.game.util.Device;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * STAND-IN for a Bluetooth LE device of a config with its own OTA service, over Robolectric's
 * Bluetooth shadows. It has the config's name; when the app connects to its address it offers the
 * data service (tx written by the app, rx notified) and the OTA service (identify, block),
 * notifying each characteristic once the app enabled it (its 2902 descriptor written). It keeps what the app writes on tx and sends frames on rx (send). For a firmware it keeps the
 * identify write, then asks for block 0; each block written as [index lo, index hi, data] is added
 * to its image. Its answers reach the app on the device's own thread, as over the air, and none
 * once the app closed the link.
 */
public final class OtaGattDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** What the app wrote on tx, the identify write and the firmware blocks taken. */
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public volatile byte[] identified;
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private final Device.DeviceConfig config;
    private final ExecutorService air = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "OtaGattDevice");
        thread.setDaemon(true);
        return thread;
    });
    private BluetoothGatt gatt;
    private ShadowBluetoothGatt shadow;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx, rx, identify, block;
    private final java.util.Set<BluetoothGattCharacteristic> notifying = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public OtaGattDevice(BluetoothDevice device, Device.DeviceConfig config) {
        this.config = config;
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(config.getName());
        shadowDevice.setGattConnectionInterceptor(this);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        shadow = Shadow.extract(gatt);
        BluetoothGattService data = new BluetoothGattService(UUID.fromString(config.getService()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = characteristic(data, config.getTx(), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        rx = characteristic(data, config.getRx(), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService ota = new BluetoothGattService(UUID.fromString(config.getOtaService()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int both = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        identify = characteristic(ota, config.getOtaIdentify(), both);
        block = characteristic(ota, config.getOtaBlock(), both);
        shadow.addDiscoverableService(data);
        shadow.addDiscoverableService(ota);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                later(() -> app.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                later(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying.add(descriptor.getCharacteristic());
                later(() -> app.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue().clone();
                if (characteristic == tx) {
                    received.write(value, 0, value.length);
                } else if (characteristic == block) {
                    image.write(value, 2, value.length - 2);
                }
                later(() -> app.onCharacteristicWrite(g, characteristic, status));
                if (characteristic == identify) {
                    identified = value;
                    later(() -> notifyApp(block, new byte[]{0, 0}));
                }
            }
        });
        // the device answers the connection a moment later, as a radio link would
        later(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
    }

    /** A frame the device sends the app on rx, once the app asked for its notifications. */
    public void send(byte[] frame) {
        later(() -> notifyApp(rx, frame));
    }

    private BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.allowCharacteristicNotification(characteristic);
        return characteristic;
    }

    private void notifyApp(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!notifying.contains(characteristic)) {
            return;
        }
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic, value);
    }

    private void later(Runnable work) {
        air.execute(() -> {
            if (!shadow.isClosed()) {
                work.run();
            }
        });
    }
}
