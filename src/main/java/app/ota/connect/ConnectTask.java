/*
 * Creates one ConnectSession for a single address when run and registers it in the manager's
 * session map under that address. The session's events pass through an inner callback that first
 * updates manager state and then forwards to the outer listener. Results replace the stored
 * capabilities for the address, while disconnects and timeouts call markConnecting on the manager.
 * A null listener is allowed, and in that case only the manager bookkeeping happens.
 */
package app.ota.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import app.ota.callback.ConnectionCallback;
import app.ota.error.DfuException;
import app.ota.service.HostCallback;

import java.util.List;

public final
class ConnectTask implements Runnable {
    public final ConfigManager manager;             // 外层实例引用
    public final String address;
    public final ConnectConfig config;
    public final ConnectionCallback listener;

    public
    ConnectTask(ConfigManager manager,
                String address,
                ConnectConfig config,
                HostCallback listener) {
        this.manager = manager;
        this.address = address;
        this.config = config;
        this.listener = listener;
    }


    @Override
    public final
    void run() {
        final ConnectSession[] holder = new ConnectSession[1];
        holder[0] = new ConnectSession(
                manager.context,
                address,
                config,
                new ConnectionCallback() {
                    @Override
                    public
                    void onConnecting(String deviceMac) {
                        if (listener != null) listener.onConnecting(deviceMac);
                    }

                    @Override
                    public
                    void onServicesDiscovered(String deviceMac,
                                                     List<BluetoothGattService> advertisedServices) {
                        if (listener != null) listener.onServicesDiscovered(deviceMac, advertisedServices);
                    }

                    @Override
                    public
                    void onResult(String deviceMac,
                                  DeviceCapabilities capabilities) {
                        // 先移除旧，再放新
                        manager.stores.remove(address);
                        // Keyed by the task's own address rather than the deviceMac argument, so
                        // the entry uses the same key as the sessions map below.
                        manager.stores.put(address, capabilities);
                        if (listener != null) listener.onResult(deviceMac, capabilities);
                    }

                    @Override
                    public
                    void onDisconnect(String deviceMac,
                                             BluetoothDevice gatt,
                                             int status) {
                        try{
                            // A DfuException here is only printed, so the listener is still told
                            // about the disconnect.
                            manager.markConnecting(deviceMac);
                        }catch(DfuException e){
                           e.printStackTrace();;
                        }
                        if (listener != null) listener.onDisconnect(deviceMac, gatt, status);
                    }

                    @Override
                    public
                    void onTimeout(String deviceMac) {
                        try{
                            // Handled the same way as a disconnect: a failure to mark is printed
                            // and the timeout is still forwarded.
                            manager.markConnecting(deviceMac);
                        }catch(DfuException e){
                            e.printStackTrace();
                        }
                        if (listener != null) listener.onTimeout(deviceMac);
                    }
                }
        );
        // Registration happens only after the ConnectSession constructor has returned.
        manager.sessions.put(address, holder[0]);
    }
}
