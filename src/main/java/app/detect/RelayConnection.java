/*
 * Tracks one relay input device and its connection state. A device info update for the address
 * already connected only rebroadcasts the device state. Any other address is recorded, the state
 * is set to 1 and a ConnectThread is started, which sets state 2 if it is still the current thread
 * when it runs. A device reset drops the current thread and sets state 0. Raw data is forwarded to
 * Device, and the name is the address after its first six characters.
 */
package app.detect;

import common.DeviceLabelFormatter;

import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;

public final class RelayConnection
extends BluetoothInputHandler
{
    public String deviceAddress = null;
    public ConnectThread connectThread = null;
    
    @Override
    public final void onDeviceReset() {
        // The field is copied to a local so the null test and the lock use the same object. The
        // reference is dropped while that thread's monitor is held.
        ConnectThread thread = connectThread;
        if (thread != null) {
            synchronized(thread) {
                connectThread = null;
            }
        }
        setConnectionState(0);
        
    }
    
    @Override
    public final void onRawData(byte[] data) {
        Device.forwardRawData(data);
    }
    
    @Override
    public final void onDeviceInfoUpdate(String address, String model, String serialNumber, String systemId, String firmwareRevision, String softwareRevision, String manufacturerName, int vendorId, boolean fastConnection) {
        AppUtils.logLong("connect relay device: " + address);
        if (isConnected() && address.equals(deviceAddress)) {
            //already connected to this device
            listener.broadcastAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED", deviceId, null);
        } else {
            //establish a new connection
            deviceAddress = address;
            setConnectionState(1);
            // Any previous thread is detached first, so its run finds connectThread no longer
            // pointing at it and skips reporting state 2.
            ConnectThread thread = connectThread;
            if (thread != null) {
                synchronized(thread) {
                    connectThread = null;
                }
            }
            // The field is assigned before start, so the new thread sees itself as current when
            // run checks it.
            connectThread = new ConnectThread();
            connectThread.start();
        }
        String deviceModel = null;
        synchronized(listener) {
            deviceModel = listener.deviceModel;
        }
        if (!deviceModel.isEmpty()) {
            listener.broadcastAction("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
        }
    }
    
    @Override
    public final String getAddress() {
        return deviceAddress;
    }
    
    @Override
    public final String getName() {
        if (DeviceLabelFormatter.hasLabelPrefix(deviceAddress)) {
            // Only addresses with the label prefix have a name; the first six characters are
            // dropped and the remainder is returned.
            return deviceAddress.substring(6);
        }
        return null;
    }
    
    public RelayConnection(int deviceId, DeviceInputManager listener) {
        super(deviceId, listener);
    }
    
    public final class ConnectThread
    extends Thread
    {
        @Override
        public final void run() {
            setName("ConnectThread");
            // Clears connectThread only while it still points to this thread, then reports
            // state 2.
            synchronized(this) {
                if (connectThread == this) {
                    connectThread = null;
                    setConnectionState(2);
                }
            }
        }
    }
}
