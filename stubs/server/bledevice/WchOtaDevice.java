package bledevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import wch.OtaConfig;

/**
 * STAND-IN for a Bluetooth LE device with a WCH chip, the peer of the app's WCH OTA (service fee0,
 * characteristic fee1), over Robolectric's Bluetooth shadows. When the app connects to its address
 * it offers the OTA service; it answers each command written to fee1 (the format of the stubs'
 * wch.OtaConfig) by setting fee1's value, which the app reads back: its image information, erase,
 * program into its flash, verify (CRC-32 of what it holds), and on END it restarts (disconnects)
 * holding the new image in {@code firmware}.
 */
public final class WchOtaDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    static final UUID OTA = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    static final int CHIP = 1;
    static final int IMAGE_ADDRESS = 0x1000;
    static final int BLOCK = 16;

    /** The image the device runs after its restart. */
    public volatile byte[] firmware;
    public volatile boolean restarted = false;

    private byte[] flash = new byte[0];
    private int length;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public WchOtaDevice(BluetoothDevice device) {
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(this);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(OTA,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        app = shadow.getGattCallback();
        // the device takes every write before the app hears of it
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
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] answer = command(characteristic.getValue().clone());
                if (answer != null) {
                    characteristic.setValue(answer);
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                app.onCharacteristicRead(g, characteristic, value, status);
            }
        });
        later(50, () -> shadow.notifyConnection(gatt.getDevice().getAddress()));
    }

    private byte[] command(byte[] command) {
        switch (command[0]) {
            case OtaConfig.INFO: {
                byte[] answer = new byte[8];
                answer[0] = OtaConfig.INFO;
                answer[1] = CHIP;
                OtaConfig.put(answer, 2, IMAGE_ADDRESS, 4);
                OtaConfig.put(answer, 6, BLOCK, 2);
                return answer;
            }
            case OtaConfig.ERASE:
                length = (int) OtaConfig.le(command, 1, 4);
                flash = new byte[length];
                Arrays.fill(flash, (byte) 0xff);
                return status(OtaConfig.ERASE, true);
            case OtaConfig.PROGRAM: {
                int offset = (int) OtaConfig.le(command, 1, 3);
                int count = command.length - 4;
                boolean fits = count <= BLOCK && offset + count <= length;
                if (fits) {
                    System.arraycopy(command, 4, flash, offset, count);
                }
                return status(OtaConfig.PROGRAM, fits);
            }
            case OtaConfig.VERIFY: {
                CRC32 crc = new CRC32();
                crc.update(flash);
                return status(OtaConfig.VERIFY, OtaConfig.le(command, 1, 4) == length
                        && OtaConfig.le(command, 5, 4) == crc.getValue());
            }
            case OtaConfig.END:
                firmware = flash.clone();
                later(100, () -> {
                    restarted = true;
                    ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(gatt.getDevice().getAddress());
                });
                return null;
            default:
                return status(command[0], false);
        }
    }

    private static byte[] status(int command, boolean ok) {
        return new byte[]{(byte) command, (byte) (ok ? 0 : 1)};
    }

    private static void later(long millis, Runnable work) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return;
            }
            work.run();
        }, "WchOtaDevice");
        thread.setDaemon(true);
        thread.start();
    }
}
