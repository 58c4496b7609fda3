package app.ota.connect;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What a connected device offers: the services it showed when they were discovered.
 */
public final class DeviceCapabilities {
    public final List<UUID> services = new ArrayList<>();

    public DeviceCapabilities(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            this.services.add(service.getUuid());
        }
    }
}
