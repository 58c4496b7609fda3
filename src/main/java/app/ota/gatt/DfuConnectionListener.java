/*
 * Reacts to connection events for an OTA update by looking for the OTA write characteristic once
 * services are known. If it is found, the DFU hand-off task is posted to the session's handler.
 * One second later, a FocusRunnable carrying the firmware file is posted on the result handler's
 * main handler. If the characteristic is absent, or the connection times out, a DfuErrorTask is
 * posted instead. Connecting and disconnect events are only logged, and results are ignored. Both
 * stored references are cast back to OtaSession and FileResultHandler, so any other implementation
 * fails with ClassCastException.
 */
package app.ota.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;


import app.ota.callback.ConnectionCallback;
import app.ota.connect.DeviceCapabilities;
import app.ota.dfu.DfuState;
import app.ota.service.HostCallback;
import app.ota.task.DfuErrorTask;

import com.ixvivel.game.device.FileResultHandler;
import com.ixvivel.game.device.FocusRunnable;
import com.ixvivel.game.util.AppUtils;

import java.io.File;
import java.util.List;

public final
class DfuConnectionListener implements HostCallback {
    public final OtaHost target;
    public final DfuState dfu;

    public DfuConnectionListener(OtaSession target, FileResultHandler dfu) {
        this.target = target;
        this.dfu = dfu;
    }

    @Override
    public final
    void onConnecting(String address) {
        AppUtils.logLong("WCH DFU OnConnecting: " + address);
    }

    @Override
    public final
    void onServicesDiscovered(String address,
                                     List<BluetoothGattService> services) {
        OtaSession session = (OtaSession) target;
        // Cleared before the scan so that a characteristic left over from an earlier discovery
        // cannot satisfy the null check below.
        session.writeCharacteristic = null;
        // Look for the OTA write characteristic (fee1) inside the OTA service (fee0)
        for (BluetoothGattService service : services) {
            if (service.getUuid().toString().equalsIgnoreCase("0000fee0-0000-1000-8000-00805f9b34fb")) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().toString().equalsIgnoreCase("0000fee1-0000-1000-8000-00805f9b34fb")) {
                        // If several matching characteristics exist, the last one seen wins.
                        session.writeCharacteristic = characteristic;
                        // Writes to this characteristic will not wait for a per-write GATT
                        // acknowledgement.
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                }
            }
        }
        if (session.writeCharacteristic != null) {
            OtaSession readySession = (OtaSession) target;
            readySession.handler.post(new PostConnectTask(readySession));
            FileResultHandler resultHandler = (FileResultHandler) dfu;
            AppUtils.logLong("WCH OTA OnConnectSuccess");
            Handler mainHandler = resultHandler.callback.outer.handler;
            OtaSession handlerSession = resultHandler.session;
            File firmwareFile = resultHandler.firmwareFile;
            // Delayed by 1000 ms on the main handler, whereas the PostConnectTask above goes to
            // the session's own handler with no delay.
            mainHandler.postDelayed(new FocusRunnable(resultHandler, handlerSession, firmwareFile, 1), 1000L);
        } else {
            FileResultHandler resultHandler = (FileResultHandler) dfu;
            AppUtils.logLong("dfu error: invalid device");
            // Posts error code 2, distinct from the code 1 posted on timeout.
            resultHandler.callback.outer.handler.post(new DfuErrorTask(2, resultHandler));
        }
    }

    @Override
    public final
    void onResult(String address,
                         DeviceCapabilities caps) {

    }

    @Override
    public final
    void onDisconnect(String address,
                             BluetoothDevice device,
                             int status) {
        AppUtils.logLong("WCH DFU OnDisconnect: " + status);
    }

    @Override
    public final
    void onTimeout(String deviceMac) {
        FileResultHandler resultHandler = (FileResultHandler) dfu;
        AppUtils.logLong("dfu error: timeout");
        resultHandler.callback.outer.handler.post(new DfuErrorTask(1, resultHandler));
    }
}
