package app.ota.gatt;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * The firmware-update session over GATT: its work runs on its own handler thread.
 */
public final class OtaSession {
    public static OtaSession instance;

    public Application application;
    public Handler handler;
    public BluetoothGattCharacteristic writeCharacteristic;

    public static void start(Application application) {
        OtaSession session = instance;
        session.application = application;
        if (session.handler == null) {
            HandlerThread thread = new HandlerThread("ota");
            thread.start();
            session.handler = new Handler(thread.getLooper());
        }
    }
}
