/*
 * Shows a floating panel that lists the devices returned by Device.getDevicesByState(2, true) in a
 * two-column grid. Tapping a connected device stores its id as DeviceManager's deviceIndex and
 * opens the status overlay (mode 0) or the weapon panel (mode 1). The weapon panel gets
 * WeaponDetectorClient values captured when the panel was built. Every tap then tears the panel
 * down the same way BackClickListener does. After layout, and after the slide-in animation in
 * modes other than 1, bindKeyViews sends a key event for each non-joystick key of each bound
 * device, aimed at the centre of that device's list item. On detach the current GameConfig is
 * applied again to all devices.
 */
package app.minenex;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

public final class DeviceSelectView extends RelativeLayout
{
    /**
     * Kept so bindKeyViews and onDetachedFromWindow can pass it to GameConfig.
     */
    public Context context;
    /**
     * Mode 1 picks the right-hand layout with no animation. Any other value picks the default
     * layout with the slide-in. The tap handler opens something only for 0 or 1.
     */
    public int mode = 0;
    public DeviceAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Rebuilt by getDeviceList, and index i here is adapter position i.
     */
    public ArrayList<DeviceItem> devices = new ArrayList<>();
    /**
     * Set by the first bindKeyViews call that gets past its guard. No shown code resets it, so
     * later calls return at once.
     */
    public boolean sampling = false;
    /**
     * True while the slide-in runs, so bindKeyViews does not read screen positions of items that
     * are still moving.
     */
    public boolean animating = false;

    /**
     * Snapshot taken in the constructor and passed unchanged to showWeaponPanel when mode is 1.
     */
    public int detectorX;
    public int detectorY;
    public int detectorZ;
    public boolean detectorEnabled;
    public int detectorId;

    public DeviceSelectView(Context context, int mode)
    {
        super(context);

        this.context = context;
        this.mode = mode;

        // In mode 1 animating stays false, so the first onLayout can run bindKeyViews straight
        // away.
        if (mode == 1)
        {
            LayoutInflater.from(context).inflate(R.layout.floatview_property_device_select_right, this);
        }
        else
        {
            LayoutInflater.from(context).inflate(R.layout.floatview_property_device_select, this);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // Without a window manager there is no animation, and animating stays false.
            if (windowManager != null)
            {
                DisplayMetrics screenSize = new DisplayMetrics();
                Display display = windowManager.getDefaultDisplay();
                display.getRealMetrics(screenSize);

                // Starts the main layout one screen height up, for example at -2400 on a
                // 2400-pixel-tall display, and eases it down to 0 over 250 ms.
                AnimatorSet mainAnimator = new AnimatorSet();
                mainAnimator.playTogether(
                        ObjectAnimator.ofFloat(findViewById(R.id.ll_main), "translationY", -screenSize.heightPixels, 0).setDuration(250)
                );
                mainAnimator.setInterpolator(new DecelerateInterpolator());
                // Cancel and end both clear animating and call bindKeyViews again. Layout passes
                // during the slide were turned away by the guard, so this call does the work
                // instead.
                mainAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        animating = false;
                        bindKeyViews();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        animating = false;
                        bindKeyViews();
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                mainAnimator.start();

                // Makes bindKeyViews ignore the layout passes that happen while the panel slides
                // in.
                animating = true;
            }
        }

        findViewById(org.opencv.R.id.back).setOnClickListener(new BackClickListener());

        // Fills devices before the adapter is created, so getItemCount already sees the full list.
        getDeviceList();
        adapter = new DeviceAdapter(context);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        // These values are only read by the mode 1 tap path.
        WeaponDetectorClient detectorClient = WeaponDetectorClient.getInstance();
        detectorX = detectorClient.currentWeapon;
        detectorY = detectorClient.cachedIndex;
        detectorZ = detectorClient.cachedLeft;
        detectorEnabled = detectorClient.canUseContinuousFire();
        detectorId = detectorClient.bagIndex;
    }

    /**
     * Clears the list first, so calling it again replaces the entries instead of adding
     * duplicates. Each item takes its title and icon from the Device singleton, and the icon
     * bitmap is wrapped in a BitmapDrawable.
     */
    private void getDeviceList()
    {
        devices.clear();
        Device deviceManager = Device.getInstance();
        for (Device.DeviceState state: deviceManager.getDevicesByState(2, true))
        {
            DeviceItem item = new DeviceItem();
            item.deviceId = state.id;
            item.label = deviceManager.getTitle(item.deviceId);
            item.icon = new BitmapDrawable(deviceManager.getDeviceIcon(item.deviceId));
            devices.add(item);
        }
    }

    /**
     * One row of the grid. holder stays null until the row is bound, and bindKeyViews skips rows
     * in that state.
     */
    public final class DeviceItem
    {
        public int deviceId = -1;
        public String label = null;
        public Drawable icon = null;
        public DeviceAdapter.DeviceViewHolder holder = null;
    }

    /**
     * Binds devices to grid cells and closes the panel after any tap.
     */
    public final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public final LayoutInflater inflater;

        public final class DeviceViewHolder extends RecyclerView.ViewHolder
        {
            public LinearLayout itemLayout;
            public ImageView icon;
            public TextView title;

            public DeviceViewHolder(View itemView)
            {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.list_item);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
            }
        }

        public DeviceAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View layout = inflater.inflate(R.layout.floatview_property_device_select_list_item, parent, false);
            return new DeviceViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            // The cast holds because onCreateViewHolder only ever returns DeviceViewHolder.
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;

            DeviceItem item = devices.get(position);

            // Overwritten on every bind, so the item points at the holder that most recently
            // showed it. bindKeyViews reads its position from that holder.
            item.holder = deviceViewHolder;

            deviceViewHolder.icon.setBackground(item.icon);
            deviceViewHolder.title.setText(item.label);
            deviceViewHolder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // A device that is not connected selects nothing, but the panel still closes
                    // below.
                    if (Device.getInstance().isConnected(item.deviceId))
                    {
                        DeviceManager.getInstance().deviceIndex = item.deviceId;
                        if (mode == 0)
                            OverlayManager.getInstance().showStatusOverlay();
                        else if (mode == 1)
                            OverlayManager.getInstance().showWeaponPanel(detectorEnabled, detectorX, detectorY, detectorZ, detectorId);
                    }
                    // Same teardown as BackClickListener. It runs after showStatusOverlay or
                    // showWeaponPanel, and removing the view triggers onDetachedFromWindow.
                    OverlayManager overlayManager = OverlayManager.getInstance();
                    DeviceSelectView selectView = overlayManager.deviceSelectView;
                    if (selectView != null)
                    {
                        overlayManager.removeFloatView(selectView);
                        overlayManager.deviceSelectView = null;
                        overlayManager.deviceSelectState = null;
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return devices.size();
        }
    }

    /**
     * Works out each bound item's on-screen centre and sends one key event per key in that
     * device's config. For example, an item at screen position (100, 300) that is 200 by 80 pixels
     * gets the origin (200, 340).
     */
    public final void bindKeyViews()
    {
        // Turned away while a run is already done or the slide-in is still moving the layout.
        if (sampling || animating) return;

        sampling = true;

        int[] offset = new int[2];

        Device deviceManager = Device.getInstance();

        for (DeviceItem item: devices)
        {
            // Rows not yet bound have no view to measure, so they send nothing.
            if (item.holder == null) continue;

            item.holder.itemLayout.getLocationOnScreen(offset);
            int width = item.holder.itemLayout.getWidth();
            int height = item.holder.itemLayout.getHeight();

            // The config is looked up by the name Device gives for this device id.
            Device.DeviceConfig deviceConfig = deviceManager.getConfig(deviceManager.getConfigName(item.deviceId));

            for (String keyId: deviceConfig.getKeyNames())
            {
                // The joystick entry is skipped, matched without regard to case.
                if ("JOYSTICK".equalsIgnoreCase(keyId))
                    continue;
                MouseConfig btnItem = new MouseConfig();
                btnItem.mode = keyId;
                btnItem.origin = new Point(offset[0] + width / 2, offset[1] + height / 2);
                GameConfig.sendKeyEvents(context, btnItem, 0, item.deviceId);
            }
        }
    }

    /**
     * Runs on every layout pass. The guard in bindKeyViews limits the work to its first eligible
     * call.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        bindKeyViews();
    }

    /**
     * Runs whichever path removed the panel, whether the back button or a device tap.
     */
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        GameConfig config = GameConfig.getInstance();
        // Applies the configuration named by currentName to every device again.
        config.applyConfigToAllDevices(context, config.currentName);
    }
}
