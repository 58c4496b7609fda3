/*
 * Declares the per-address events a connection session reports: connecting, discovered GATT
 * services, disconnection with device and status code, timeout, and a DeviceCapabilities result.
 */
package app.ota.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import app.ota.connect.DeviceCapabilities;

import java.util.List;

public
interface ConnectionCallback{

     void onConnecting(String address);

     void onServicesDiscovered(String address,
                                      List<BluetoothGattService> services);

     void onDisconnect(String address,
                              BluetoothDevice device,
                              int status);

     void onTimeout(String address);

     void onResult(String address,
                          DeviceCapabilities caps);

}
