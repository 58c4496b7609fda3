/*
 * Handles a dialog click by choosing a device and opening the weapon list overlay. When the shared
 * Device state reports an active device, the first device from its state query becomes the current
 * DeviceManager index. The weapon list then opens with the client's available weapons, and any
 * selection view it exposes is put in single mode.
 */
package app.minenex;

import android.content.DialogInterface;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.WeaponSelectView;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;

import java.util.ArrayList;

public final class DeviceSelectListener implements DialogInterface.OnClickListener {
    public final AnchorEntry.StatusReceiver owner;
    public final OverlayManager task;
    public final WeaponDetectorClient client;

    public DeviceSelectListener(AnchorEntry.StatusReceiver owner, OverlayManager task, WeaponDetectorClient client) {
        this.owner = owner;
        this.task = task;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Device params = Device.getInstance();
        DeviceManager session = DeviceManager.getInstance();
        // The clicked button index is ignored, and without an active device the click does
        // nothing.
        if (params.hasActiveDevice(true)) {
            // get(0) relies on the state query returning at least one device whenever
            // hasActiveDevice(true) is true.
            session.deviceIndex = params.getDevicesByState(2, true).get(0).id;
            task.showWeaponList(client.getAvailableWeapons(), new ArrayList<>(), new AnchorEntry.ConfigListener(owner.outer));
            WeaponSelectView view = task.floatCanvas;
            if (view != null) {
                view.setSingleMode(true);
            }
        }
    }

}
