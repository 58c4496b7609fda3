package bledevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.zip.CRC32;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * STAND-IN for a Bluetooth LE device in its bootloader, the peer of the Nordic DFU library's
 * Secure DFU (service FE59, control point and packet characteristics), over Robolectric's
 * Bluetooth shadows. When the app connects to its address it offers the DFU service; it answers
 * select, create, packet-receipt, checksum (CRC32 of what it took) and execute, keeps the init
 * packet and the firmware it receives, and after the last data object it restarts (disconnects).
 */
public final class SecureDfuDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    static final UUID SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    static final UUID CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int MAX_OBJECT = 4096;

    /** The init packet (object 1) and the firmware (object 2) as executed. */
    public final ByteArrayOutputStream initPacket = new ByteArrayOutputStream();
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public volatile boolean restarted = false;

    private final int firmwareLength;
    private int objectType;
    private final ByteArrayOutputStream object = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic controlPoint;

    /** The device with that address; it restarts once it holds firmwareLength bytes. */
    public SecureDfuDevice(BluetoothDevice device, int firmwareLength) {
        this.firmwareLength = firmwareLength;
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(this);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic packet = new BluetoothGattCharacteristic(PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(controlPoint);
        service.addCharacteristic(packet);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(controlPoint);
        app = shadow.getGattCallback();
        // the device sees every write the app makes; the app still gets its callbacks
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
                app.onPhyUpdate(g, txPhy, rxPhy, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue().clone();
                // the packet is taken before the app, told of the write, sends the next one
                if (characteristic.getUuid().equals(PACKET)) {
                    object.write(value, 0, value.length);
                }
                app.onCharacteristicWrite(g, characteristic, status);
                if (characteristic.getUuid().equals(CONTROL_POINT)) {
                    command(value);
                }
            }
        });
        // the device answers the connection a moment later, as a radio link would
        later(50, () -> shadow.notifyConnection(gatt.getDevice().getAddress()));
    }

    private void command(byte[] request) {
        int op = request[0] & 0xff;
        switch (op) {
            case 0x06: { // select: max size, offset and CRC of the current object of that type
                ByteArrayOutputStream done = request[1] == 1 ? initPacket : firmware;
                respond(op, MAX_OBJECT, done.size(), crc(done.toByteArray()));
                break;
            }
            case 0x01: // create an object of the given type
                objectType = request[1];
                object.reset();
                respond(op);
                break;
            case 0x02: // packet receipt notifications: this device sends none unasked
                respond(op);
                break;
            case 0x03: { // checksum of everything of this type taken so far
                ByteArrayOutputStream done = objectType == 1 ? initPacket : firmware;
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                all.write(done.toByteArray(), 0, done.size());
                all.write(object.toByteArray(), 0, object.size());
                respond(op, all.size(), crc(all.toByteArray()));
                break;
            }
            case 0x04: { // execute: the object becomes part of what the device holds
                ByteArrayOutputStream done = objectType == 1 ? initPacket : firmware;
                done.write(object.toByteArray(), 0, object.size());
                object.reset();
                respond(op);
                if (objectType == 2 && firmware.size() >= firmwareLength) {
                    later(200, () -> {
                        restarted = true;
                        ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(gatt.getDevice().getAddress());
                    });
                }
                break;
            }
            default: // op code not supported
                notify(new byte[]{0x60, (byte) op, 0x02});
        }
    }

    private void respond(int op, long... values) {
        byte[] response = new byte[3 + 4 * values.length];
        response[0] = 0x60;
        response[1] = (byte) op;
        response[2] = 0x01;
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < 4; b++) {
                response[3 + 4 * i + b] = (byte) (values[i] >> (8 * b));
            }
        }
        notify(response);
    }

    private void notify(byte[] value) {
        controlPoint.setValue(value);
        app.onCharacteristicChanged(gatt, controlPoint, value);
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static void later(long millis, Runnable work) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return;
            }
            work.run();
        }, "SecureDfuDevice");
        thread.setDaemon(true);
        thread.start();
    }
}
