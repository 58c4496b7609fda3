/*
 * Builds the expanded floating overlay panel: it inflates a layout, wires a column of function
 * buttons to the OverlayManager, DbManager and device singletons, and lists the current game's
 * stored configs in a RecyclerView with select, delete, share, export and upload actions. The
 * configList field is the shared state. The constructor loads it, ConfigHandler replaces it when
 * it receives message 0 from a create or import, and the delete dialog removes entries from it,
 * while the inner adapter reads it through the enclosing instance on every call. Selecting or
 * deleting a config writes DbManager first, then notifies the adapter, and reapplies settings
 * through GameConfig when the active binding changed. A down touch outside the menu and config
 * panels collapses the panel back to the float ball.
 */
package app.minenex;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.FeatureFlags;

import com.ixvivel.game.R;
import com.ixvivel.game.SplashActivity;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * viewWidth and viewHeight are copied once from the root panel's XML layout params, so they hold
 * whatever the layout declares and are not re-measured after layout.
 */
public final class BigFloatView extends OrientationLayout {
    public final Context context;
    public final ConfigListAdapter configAdapter;
    /**
     * Pairs of config id and display name for the current game, in the order DbManager returns
     * them; getItemCount treats null as empty, and adapter row positions index straight into this
     * list.
     */
    public List<Pair<Integer, String>> configList;
    public final LinearLayout configDescLayout;
    public final LinearLayout configLayout;
    public final LinearLayout menuLayout;
    public final ImageView simulatorIcon;
    public final ImageView toggleIcon;
    public final int viewHeight;
    public final int viewWidth;
    /**
     * Position of the row whose delete dialog was opened last; the dialog's positive button reads
     * this field when pressed instead of the position captured at bind time.
     */
    public int selectedIndex;

    public BigFloatView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children to this view, which is why every
        // findViewById call below can be made on this or on mainView.
        inflater.inflate(R.layout.floatview_big, this);
        View mainView = findViewById(R.id.big_window_layout);
        viewWidth = mainView.getLayoutParams().width;
        viewHeight = mainView.getLayoutParams().height;
        menuLayout = findViewById(R.id.layout_select_menu);
        configLayout = findViewById(R.id.layout_config);
        LinearLayout llFunction1 = findViewById(R.id.ll_function_1);
        llFunction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The small view is shown before this panel is removed, and key views are
                // refreshed after that; all three calls go through the OverlayManager singleton.
                OverlayManager.getInstance().showSmallView();
                OverlayManager.getInstance().removeBigView();
                OverlayManager.getInstance().refreshKeyViews();
            }
        });
        LinearLayout llFunction3 = findViewById(R.id.ll_function_3);
        llFunction3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BigFloatView layout = BigFloatView.this;
                // The per-game show-location flag is stored as the string "1" or "0"; any other
                // value, including null, counts as hidden, so the first click turns it on.
                if ("1".equals(DbManager.getInstance().getShowLocation(GameConfig.getInstance().currentName))) {
                    DbManager.getInstance().setShowLocation(GameConfig.getInstance().currentName, "0");
                    layout.toggleIcon.setImageResource(R.drawable.float_select_menu_icon_hide);
                    OverlayManager.getInstance().refreshKeyViews();
                    // In the hide branch this early return skips updateOverlay when the simulator
                    // is not shown, while the show branch always reaches updateOverlay.
                    if (!GameSettings.getInstance().isShowSimulator())
                        return;
                    OverlayManager.getInstance().refreshSimulatorView();
                } else {
                    DbManager.getInstance().setShowLocation(GameConfig.getInstance().currentName, "1");
                    layout.toggleIcon.setImageResource(R.drawable.float_select_menu_icon_show);
                    if (GameSettings.getInstance().isShowSimulator())
                        OverlayManager.getInstance().refreshSimulatorView();
                }
                OverlayManager.getInstance().updateOverlay();
            }
        });
        toggleIcon = (ImageView) findViewById(R.id.iv_3);
        // The initial icon uses the same "1" test as the click handler, so the icon and the stored
        // flag agree from the first toggle.
        toggleIcon.setImageResource("1".equals(DbManager.getInstance().getShowLocation(GameConfig.getInstance().currentName)) ? R.drawable.float_select_menu_icon_show : R.drawable.float_select_menu_icon_hide);
        String currentName = GameConfig.getInstance().currentName;
        // Flag bits for the current game, read once here; they are passed to the detection
        // settings listener and decide whether the edge panel button is shown.
        int gameSettings = FeatureFlags.getGameFlags(currentName);
        LinearLayout llFunction4 = (LinearLayout) findViewById(R.id.ll_function_4);
        llFunction4.setOnClickListener(new DetectSettingsDialogListener(this, currentName, gameSettings));
        LinearLayout llFunction5 = (LinearLayout) findViewById(R.id.ll_function_5);
        llFunction5.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                bringGameToFront(BigFloatView.this);
            }
        });
        LinearLayout llFunction6 = (LinearLayout) findViewById(R.id.ll_function_6);
        llFunction6.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OverlayManager.getInstance().removeBigView();
                OverlayManager overlayManager = OverlayManager.getInstance();
                Context context2 = BigFloatView.this.context;
                String configName = GameConfig.getInstance().currentName;
                // This panel is removed first, then the edge panel is shown for the same context.
                overlayManager.showEdgePanel(context2);
            }
        });
        if (FeatureFlags.hasEdgePanel(gameSettings)) {
            llFunction6.setVisibility(View.VISIBLE);
        } else {
            llFunction6.setVisibility(GONE);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        LinearLayout llFunction7 = (LinearLayout) findViewById(R.id.ll_function_7);
        llFunction7.setOnClickListener(new AudioRouteResetListener(audioManager));
        // The audio route reset button needs both a wired headset and a connected mouse; both are
        // checked once here, so the button does not appear or hide while the panel stays open.
        if (audioManager.isWiredHeadsetOn() && Device.getInstance().mouseConnected) {
            llFunction7.setVisibility(VISIBLE);
        } else {
            llFunction7.setVisibility(GONE);
        }
        InputClient inputClient = InputClient.getInstance();
        LinearLayout llFunction8 = (LinearLayout) findViewById(R.id.ll_function_8);
        llFunction8.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImageView target;
                int iconRes;
                // The icon is set to the state after the toggle: a running simulator gets the
                // paused icon, then pauseSimulator receives the negated current flag, so each
                // click flips it.
                if (!inputClient.simulatorPaused) {
                    target = BigFloatView.this.simulatorIcon;
                    iconRes = R.drawable.float_select_menu_icon_simulator_paused;
                } else {
                    target = BigFloatView.this.simulatorIcon;
                    iconRes = R.drawable.float_select_menu_icon_simulator;
                }
                target.setImageResource(iconRes);
                InputClient input = inputClient;
                input.pauseSimulator(!input.simulatorPaused);
            }
        });
        Device device = Device.getInstance();
        boolean simulated = device.hasSimulatedDevice();
        simulatorIcon = (ImageView) findViewById(R.id.iv_8);
        // The simulator button shows only when a simulated device exists, sight is not available
        // for this game and AppUtils reports a boosted game; its icon starts from the current
        // paused flag.
        if (simulated) {
            GameSettings.getInstance();
            if (!GameSettings.isSightAvailable(currentName) && AppUtils.hasBoostedGame()) {
                llFunction8.setVisibility(VISIBLE);
                ImageView imageView = simulatorIcon;
                int iconRes = inputClient.simulatorPaused ? R.drawable.float_select_menu_icon_simulator_paused : R.drawable.float_select_menu_icon_simulator;
                imageView.setImageResource(iconRes);
            } else {
                llFunction8.setVisibility(GONE);
            }
        } else {
            llFunction8.setVisibility(GONE);
        }
        DbManager configDatabase = DbManager.getInstance();
        DeviceManager deviceManager = DeviceManager.getInstance();
        // Configs are keyed by the device manager's config name and the current game name;
        // ConfigHandler uses the same pair when it reloads the list.
        configList = configDatabase.loadConfigsForGame(deviceManager.getConfigName(), currentName);
        configDescLayout = (LinearLayout) findViewById(R.id.ll_config_desc);
        List<Pair<Integer, String>> configList = BigFloatView.this.configList;
        // The empty-list hint is only ever hidden here, never shown, so it keeps its XML
        // visibility when the list is null or empty.
        if (configList != null && configList.size() > 0) {
            configDescLayout.setVisibility(GONE);
        }
        TextView tvCreate = (TextView) findViewById(R.id.btn_config_create);
        // underlined, link-like text
        tvCreate.getPaint().setFlags(8);
        tvCreate.getPaint().setAntiAlias(true);
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OverlayManager overlayManager = OverlayManager.getInstance();
                Context context2 = BigFloatView.this.context;
                // The ConfigHandler passed along reloads configList and refreshes the adapter once
                // it receives a message whose what is 0.
                overlayManager.showConfigEditor(null, false, true, new ConfigHandler(BigFloatView.this));
            }
        });
        TextView tvImport = (TextView) findViewById(R.id.btn_config_import);
        tvImport.getPaint().setFlags(8);
        tvImport.getPaint().setAntiAlias(true);
        tvImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Import uses the same ConfigHandler path as create, so a finished import
                // refreshes the list the same way.
                OverlayManager.getInstance().showCallbackPanel(new ConfigHandler(BigFloatView.this));
            }
        });
        configAdapter = new ConfigListAdapter(context);
        RecyclerView listView = (RecyclerView) mainView.findViewById(R.id.listview);
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext(), 1, false));
        listView.setAdapter(configAdapter);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager no animation runs, and the cover and panels appear as laid out.
        if (windowManager != null) {
            // Fade in the cover and slide the panels down from above the screen
            DisplayMetrics metrics = new DisplayMetrics();
            Display defaultDisplay = windowManager.getDefaultDisplay();
            defaultDisplay.getRealMetrics(metrics);
            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator coverAnim = ObjectAnimator.ofFloat(mainView.findViewById(R.id.cover), "alpha", 0.0f, 1.0f).setDuration(250L);
            // Each panel starts one full real display height above its place and slides to 0; on a
            // 1920-pixel-tall display it moves from -1920 to 0 over 250 ms.
            ValueAnimator menuAnim = ObjectAnimator.ofFloat(mainView.findViewById(R.id.layout_select_menu), "translationY", -metrics.heightPixels, 0.0f).setDuration(250L);
            ValueAnimator configAnim = ObjectAnimator.ofFloat(mainView.findViewById(R.id.layout_config), "translationY", -metrics.heightPixels, 0.0f).setDuration(250L);
            ValueAnimator titleAnim = ObjectAnimator.ofFloat(mainView.findViewById(R.id.device_name), "translationY", -metrics.heightPixels, 0.0f).setDuration(250L);
            animatorSet.playTogether(coverAnim, menuAnim, configAnim, titleAnim);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.start();
        }
        ((TextView) mainView.findViewById(R.id.device_name)).setText(device.getDevicesByState(2, false).size() > 1 ? device.getTitle(deviceManager.deviceIndex) : null);
        WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
        weaponDetectorClient.canUseContinuousFire();
    }

    // Moves the app's running task to the front, or launches the splash screen if none is found.
    public static void bringGameToFront(BigFloatView pair) {
        ActivityManager activityManager = (ActivityManager) pair.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running tasks are scanned, and the first one whose top activity
        // belongs to this app's package is moved to the front.
        Iterator<ActivityManager.RunningTaskInfo> taskIterator = activityManager.getRunningTasks(100).iterator();
        boolean found = false;
        while (true) {
            boolean hasNext = taskIterator.hasNext();
            if (!hasNext) {
                break;
            }
            ActivityManager.RunningTaskInfo taskInfo = taskIterator.next();
            if (taskInfo.topActivity.getPackageName().equals(pair.context.getPackageName())) {
                activityManager.moveTaskToFront(taskInfo.id, 0);
                found = true;
                break;
            }
        }
        if (!found) {
            try {
                Intent launchIntent = new Intent(pair.context, SplashActivity.class);
                // The flag value is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start an
                // activity from a context that is not an activity.
                launchIntent.addFlags(268435456);
                pair.context.startActivity(launchIntent);
            } catch (Exception exception) {
                // A failed launch is only logged, and the panel stays as it is.
                AppUtils.logException("launch game home exception", exception);
            }
        }
    }

    /**
     * Reapplies the config currently bound to this device for the current game; a negative id from
     * getConfigId means no binding, and in that case null is passed to applyWeaponConfig instead
     * of a list.
     */
    public final void refreshConfigList() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        int configId = DbManager.getInstance().getConfigId(deviceManager.getConfigName(), deviceManager.getDeviceName(), GameConfig.getInstance().currentName);
        ArrayList<MouseConfig> configs = null;
        if (configId >= 0) {
            DbManager db = DbManager.getInstance();
            String currentName = GameConfig.getInstance().currentName;
            configs = db.loadKeyInfosByConfig(configId);
        }
        GameConfig gameConfig = GameConfig.getInstance();
        gameConfig.applyWeaponConfig(context, configs, deviceManager.deviceIndex);
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only a down event outside both the menu and the config panel closes the panel; the
        // overlay is updated and the float ball shown before this view is removed.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !AppUtils.isTouchInView(menuLayout, event) && !AppUtils.isTouchInView(configLayout, event)) {
            OverlayManager.getInstance().updateOverlay();
            OverlayManager.getInstance().showFloatBall();
            OverlayManager.getInstance().removeBigView();
        }
        // Returning true for every event consumes each touch that reaches this view, including the
        // moves and ups that follow a closing down.
        return true;
    }

    /**
     * Static nested handler that holds its panel in owner; the no-argument Handler constructor
     * binds to the creating thread's Looper, so it must be built on a thread that has one, such as
     * the main thread.
     */
    public static final class ConfigHandler extends Handler {
        public final BigFloatView owner;

        public ConfigHandler(BigFloatView owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message message) {
            if (message.what == 0) {
                // Only what 0 is handled: the list is reloaded from DbManager and replaces
                // owner.configList, so the adapter sees the new list after the notify below; other
                // message codes are ignored.
                owner.configList = DbManager.getInstance().loadConfigsForGame(DeviceManager.getInstance().getConfigName(), GameConfig.getInstance().currentName);
                List<Pair<Integer, String>> list = owner.configList;
                if (list != null && list.size() > 0)
                    owner.configDescLayout.setVisibility(GONE);
                owner.configAdapter.notifyDataSetChanged();
                GameConfig gameConfig = GameConfig.getInstance();
                // After the list refresh, the current game's config is applied to every device
                // through GameConfig.
                gameConfig.applyConfigToAllDevices(owner.context, gameConfig.currentName);
            }
        }
    }

    /**
     * Inner, non-static adapter: it reads the enclosing view's configList on each call, so
     * replacing or shrinking that list takes effect at the next notifyDataSetChanged.
     */
    public final class ConfigListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final Context context;
        public final LayoutInflater inflater;

        public ConfigListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemCount() {
            List<Pair<Integer, String>> configs = configList;
            return configs != null ? configs.size() : 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // Inflating with a null parent drops the item root's XML layout params, so the
            // RecyclerView's layout manager supplies default ones for each row.
            View itemView = inflater.inflate(R.layout.floatview_configs_list_item, null);
            return new ConfigViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder2, final int position) {
            ConfigViewHolder configViewHolder = (ConfigViewHolder) viewHolder2;
            final Pair<Integer, String> pair = configList.get(position);
            DeviceManager deviceManager = DeviceManager.getInstance();
            String configName = deviceManager.getConfigName();
            DbManager db = DbManager.getInstance();
            // Id of the config bound to this device for the current game; the matching row shows
            // the selected icon, and the other rows keep it invisible so every row keeps the same
            // layout.
            int selectedConfigId = db.getConfigId(configName, deviceManager.getDeviceName(), GameConfig.getInstance().currentName);
            // A config counts as locked only when getConfigLocked returns 1; locked rows get the
            // lock emoji before the name and lose the share and export buttons.
            boolean isLocked = db.getConfigLocked(pair.first.intValue()) == 1;
            TextView titleText = configViewHolder.titleText;
            StringBuilder titleBuilder = new StringBuilder();
            String lockIcon = isLocked ? "🔒" : "";
            titleBuilder.append(lockIcon);
            titleBuilder.append(pair.second);
            titleText.setText(titleBuilder.toString());
            if (pair.first.intValue() == selectedConfigId) {
                configViewHolder.selectedIcon.setVisibility(VISIBLE);
            } else {
                configViewHolder.selectedIcon.setVisibility(INVISIBLE);
            }
            // The upload button's visibility follows AppUtils.isOffline() directly: visible when
            // it returns true, removed from the layout otherwise.
            if (AppUtils.isOffline()) {
                configViewHolder.uploadButton.setVisibility(VISIBLE);
            } else {
                configViewHolder.uploadButton.setVisibility(GONE);
            }
            // Collect the names of other connected devices that use this config
            StringBuilder usedByNames = new StringBuilder();
            Iterator iterator = androidx.appcompat.widget.AppHelpers.devicesByState(2, false);
            while (true) {
                boolean hasNext = iterator.hasNext();
                if (!hasNext) break;
                Device.DeviceState deviceState = (Device.DeviceState) iterator.next();
                // Each device from devicesByState is looked up by its name and macAddress; a
                // device whose bound config id equals this row's id adds its title to the list.
                int usedConfigId = db.getConfigId(deviceState.name, deviceState.macAddress, GameConfig.getInstance().currentName);
                if (pair.first.intValue() == usedConfigId) {
                    // The full-width comma goes only between names, so two matches give "A，B" and
                    // one gives just "A".
                    if (usedByNames.length() > 0) usedByNames.append("，");
                    usedByNames.append(Device.getInstance().getTitle(deviceState.id));
                }
            }
            if (usedByNames.length() > 0) {
                // The names fill the config_used_by_multi_device string, which is parsed as HTML
                // before display.
                configViewHolder.deviceNamesText.setText(Html.fromHtml(context.getString(R.string.config_used_by_multi_device, usedByNames)));
                configViewHolder.deviceNamesText.setVisibility(VISIBLE);
            } else {
                configViewHolder.deviceNamesText.setVisibility(GONE);
            }
            configViewHolder.listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Pair<Integer, String> selectedPair = configList.get(position);
                    DeviceManager deviceManager = DeviceManager.getInstance();
                    DbManager db = DbManager.getInstance();
                    Integer configId = selectedPair.first;
                    String configName = deviceManager.getConfigName();
                    String deviceName = deviceManager.getDeviceName();
                    String currentName = GameConfig.getInstance().currentName;
                    // Clicking a row binds its config to this device for the current game; then
                    // the adapter, simulator view and overlay refresh, and refreshConfigList
                    // applies the newly bound config.
                    db.bindDevice(configId, configName, deviceName, currentName);
                    configAdapter.notifyDataSetChanged();
                    OverlayManager.getInstance().refreshSimulatorView();
                    OverlayManager.getInstance().updateOverlay();
                    BigFloatView.this.refreshConfigList();
                }
            });
            configViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The clicked row is saved in selectedIndex before the dialog is built,
                    // because the positive button reads that field and not position.
                    selectedIndex = position;
                    AlertDialog dialog = new AlertDialog.Builder(context, 4)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.delete_config_confirm)
                            .setPositiveButton(R.string.delete_config, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    BigFloatView layout = BigFloatView.this;
                                    Pair<Integer, String> selectedPair = layout.configList.get(layout.selectedIndex);
                                    DeviceManager deviceManager = DeviceManager.getInstance();
                                    // The active config id is read before the delete, so the code
                                    // can tell afterwards whether the removed config was the one
                                    // in use.
                                    int currentConfigId = DbManager.getInstance().getConfigId(deviceManager.getConfigName(), deviceManager.getDeviceName(), GameConfig.getInstance().currentName);
                                    DbManager db = DbManager.getInstance();
                                    Integer configId = selectedPair.first;
                                    String currentName = GameConfig.getInstance().currentName;
                                    db.deleteConfig(configId, currentName);
                                    // The DB delete is mirrored by removing the same index from
                                    // the in-memory list, so no reload is needed; the hint
                                    // reappears once the list is empty.
                                    layout.configList.remove(layout.selectedIndex);
                                    if (layout.configList.size() == 0) {
                                        layout.configDescLayout.setVisibility(VISIBLE);
                                    }
                                    // The deleted config was in use: switch to the first remaining one, or clear
                                    if (selectedPair.first.intValue() == currentConfigId) {
                                        if (layout.configList.size() > 0) {
                                            Pair<Integer, String> firstPair = layout.configList.get(0);
                                            DbManager db2 = DbManager.getInstance();
                                            Integer id = firstPair.first;
                                            String configName = deviceManager.getConfigName();
                                            String deviceName = deviceManager.getDeviceName();
                                            String currentName2 = GameConfig.getInstance().currentName;
                                            db2.bindDevice(id, configName, deviceName, currentName2);
                                            layout.refreshConfigList();
                                        } else {
                                            // applyWeaponConfig gets an empty list here, whereas
                                            // refreshConfigList passes null when no binding
                                            // exists.
                                            ArrayList<MouseConfig> mouseConfigs = new ArrayList();
                                            GameConfig gameConfig = GameConfig.getInstance();
                                            gameConfig.applyWeaponConfig(layout.context, mouseConfigs, DeviceManager.getInstance().deviceIndex);
                                        }
                                        OverlayManager.getInstance().refreshKeyViews();
                                        OverlayManager.getInstance().updateOverlay();
                                    }
                                    // The notify runs in every case, after the DB and list
                                    // changes, so the removed row and any new selection show
                                    // together.
                                    configAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DismissDialogListener()).create();
                    // AppHelpers sets the dialog window's type before DialogUtil shows it; a
                    // window's type is taken when the window is added, so this order matters.
                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        androidx.appcompat.widget.AppHelpers.setOverlayWindowType(dialogWindow);
                    }
                    DialogUtil.showDialog(dialog);
                }
            });
            // Share and export get listeners bound to this row's pair but are hidden for locked
            // configs; the upload button's visibility was set earlier by the offline check.
            configViewHolder.shareButton.setOnClickListener(new PairOptionAltClickListener(pair));
            ImageView shareView = configViewHolder.shareButton;
            if (isLocked) {
                shareView.setVisibility(GONE);
            } else {
                shareView.setVisibility(VISIBLE);
            }
            configViewHolder.exportButton.setOnClickListener(new PairOptionClickListener(pair));
            ImageView exportView = configViewHolder.exportButton;
            if (isLocked) {
                exportView.setVisibility(GONE);
            } else {
                exportView.setVisibility(VISIBLE);
            }
            configViewHolder.uploadButton.setOnClickListener(new PairOptionFlagClickListener(pair));
        }

        /**
         * Holds the row's child views, which are found once per inflated item so that binding does
         * not search the view tree again.
         */
        public final class ConfigViewHolder extends RecyclerView.ViewHolder {
            public ImageView deleteButton;
            public TextView deviceNamesText;
            public ImageView exportButton;
            public RelativeLayout listItem;
            public ImageView selectedIcon;
            public ImageView shareButton;
            public TextView titleText;
            public ImageView uploadButton;

            public ConfigViewHolder(View itemView) {
                super(itemView);
                listItem = (RelativeLayout) itemView.findViewById(R.id.list_item);
                selectedIcon = (ImageView) itemView.findViewById(R.id.selected);
                deleteButton = (ImageView) itemView.findViewById(R.id.delete);
                titleText = (TextView) itemView.findViewById(R.id.title);
                shareButton = (ImageView) itemView.findViewById(R.id.share);
                exportButton = (ImageView) itemView.findViewById(R.id.export);
                uploadButton = (ImageView) itemView.findViewById(R.id.upload);
                deviceNamesText = (TextView) itemView.findViewById(R.id.device_names);
            }
        }
    }
}
