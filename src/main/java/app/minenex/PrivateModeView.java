package app.minenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.minenex.DialogUtil;

import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

final public class PrivateModeView extends LinearLayout {
    public final View homeMask;
    public final View rankingMask;
    public final View killMask;

    public PrivateModeView(Context context) {
        super(context);
        boolean isPad = AppUtils.isTablet(context);
        // Tablets get their own layout. Both layouts must define every id looked up below.
        LayoutInflater.from(context).inflate(isPad ? R.layout.floatview_private_mode_pad : R.layout.floatview_private_mode, this);
        homeMask = findViewById(R.id.maskHome);
        rankingMask = findViewById(R.id.maskRanking);
        killMask = findViewById(R.id.maskKill);
        Device device = Device.getInstance();
        // Candidates for the mask labels are the devices in state 2. Every label picks from this
        // same list.
        ArrayList<Device.DeviceState> authoredDevices = device.getDevicesByState(2, false);
        if (authoredDevices.isEmpty()) {
            return;
        }
        // each label shows the display name of a randomly chosen device
        int index = (int) (Math.random() * authoredDevices.size());
        // Math.random() is below 1, so the index is 0 to size-1; with size 3 it is 0, 1 or 2.
        Device.DeviceState deviceState = authoredDevices.get(index < authoredDevices.size() ? index : authoredDevices.size() - 1);
        ((TextView) findViewById(R.id.maskHome1)).setText(DialogUtil.create("仁魔").append(device.getConfig(deviceState.name).getDisplayMame()).toString());
        // Each label draws again on its own, so one device can appear on several labels.
        index = (int) (Math.random() * authoredDevices.size());
        deviceState = authoredDevices.get(index < authoredDevices.size() ? index : authoredDevices.size() - 1);
        ((TextView) findViewById(R.id.maskHome2)).setText(DialogUtil.create("仁魔").append(device.getConfig(deviceState.name).getDisplayMame()).toString());
        index = (int) (Math.random() * authoredDevices.size());
        deviceState = authoredDevices.get(index < authoredDevices.size() ? index : authoredDevices.size() - 1);
        ((TextView) findViewById(R.id.maskRanking1)).setText(DialogUtil.create("仁魔").append(device.getConfig(deviceState.name).getDisplayMame()).toString());
        index = (int) (Math.random() * authoredDevices.size());
        deviceState = authoredDevices.get(index < authoredDevices.size() ? index : authoredDevices.size() - 1);
        ((TextView) findViewById(R.id.maskRanking2)).setText(DialogUtil.create("仁魔").append(device.getConfig(deviceState.name).getDisplayMame()).toString());
        index = (int) (Math.random() * authoredDevices.size());
        deviceState = authoredDevices.get(index < authoredDevices.size() ? index : authoredDevices.size() - 1);
        ((TextView) findViewById(R.id.maskKill1)).setText(DialogUtil.create("仁魔").append(device.getConfig(deviceState.name).getDisplayMame()).toString());

    }

    public void setMaskHomeVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the mask keeps its space in the layout. The hint anchor
        // is refreshed after each change, if one is set.
        this.homeMask.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        AnchorEntry anchor = OverlayManager.getInstance().hintAnchor;
        if (anchor != null) {
            anchor.refreshView();
        }
    }

    public void setMaskRankingVisible(boolean visible) {
        this.rankingMask.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        AnchorEntry anchor = OverlayManager.getInstance().hintAnchor;
        if (anchor != null) {
            anchor.refreshView();
        }
    }

    public void setMaskKillVisible(boolean visible) {
        this.killMask.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        AnchorEntry anchor = OverlayManager.getInstance().hintAnchor;
        if (anchor != null) {
            anchor.refreshView();
        }
    }
}
