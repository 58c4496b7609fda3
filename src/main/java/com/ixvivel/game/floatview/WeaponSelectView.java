/*
 * Shows a floating panel that lists weapon entries from the weapon detector client. It works in
 * one of two ways. When the caller passes an array, the user picks weapon ids and the ids go back
 * through the handler. Otherwise the user manages entries: create, delete, rename, pinch,
 * favorite, macro, fixed weapon and shortcut keys. Shortcut capture runs through the key grid
 * sub-panel: a receiver, registered while the view is attached, passes device key actions to
 * onKeyCaptured, which checks them and stores firstKey and secondKey; the grid's OK button then
 * writes the shortcut through the detector client. The adapter reads the shared weapons array and
 * selectedIds list. Construction resets touch and sends an empty profile, and detaching reapplies
 * the game's package config.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.KeyUtils;
import com.ixvivel.input.api.WeaponConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.minenex.GpFrontSelectListener;
import app.minenex.HidePanelTabListener;
import app.minenex.DbManager;
import app.minenex.MappingResetListener;
import app.minenex.OverlayManager;
import app.minenex.ShowPanelTabListener;
import app.minenex.WeaponShortcutListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import app.refresh.RefreshCallback;
import ui.DialogHelper;

/**
 * 武器管理管理界面
 */

public final class WeaponSelectView extends RelativeLayout {

    /**
     * Pull-to-refresh wrapper around the list; its refresh listener calls refreshWeapons, which
     * ends the refresh animation after 250 ms.
     */
    public SmartRefreshLayout refreshLayout;
    /**
     * Made visible whenever the weapons array is empty, and also when it is null after a refresh.
     */
    public TextView emptyView;
    public WeaponAdapter adapter;

    /**
     * Receives what 0 when the panel closes with a result: obj is selectedIds from the select-mode
     * OK button, or arg1 is a weapon id from a row's select text. It may be null, and both senders
     * check for that.
     */
    public final Handler handler;
    public final Context context;

    /**
     * Read by adapter position and may contain null entries. In select mode it stays the caller's
     * array; otherwise it is replaced by getFilteredWeapons(false) after most changes.
     */
    public WeaponConfig.WeaponInfo[] weapons;
    public final WeaponDetectorClient detectorClient;
    /**
     * True exactly when the constructor received a non-null weapons array; fixed for the life of
     * the view.
     */
    public final boolean selectMode;
    /**
     * When true, a row tap clears selectedIds before toggling, so the tapped weapon becomes the
     * only selected id. The pinch button path does not clear first.
     */
    public boolean singleMode = false;

    // Key mapping grid fields
    public RelativeLayout keyGridLayout;
    /**
     * Shows rejection messages from onKeyCaptured; empty text means the last captured key was
     * accepted.
     */
    public TextView hintView;
    public TextView firstKeyView;
    public TextView plusKeyView;
    public TextView secondKeyView;
    /**
     * Read by onKeyCaptured and by the grid's OK handler to choose between storing firstKey alone
     * and storing firstKey + '_' + secondKey. The select key button resets it to 0 each time it
     * opens the grid.
     */
    public int keyMode = 0;  // 0 = single key, otherwise a two-key combo
    /**
     * Consulted only when keyMode is non-zero.
     */
    public int keyStage = 0; // 0 = first key, otherwise second key
    /**
     * Holds key names, not display labels. Null means no valid key was captured, and OK then
     * writes an empty shortcut.
     */
    public String firstKey = null;
    public String secondKey = null;
    /**
     * Filled in the same order as the spinner entries after the leading "no config" entry, so
     * spinner position p maps to simulatorKeyNames index p - 1.
     */
    public final ArrayList<String> simulatorKeyNames = new ArrayList<>();
    // Shortcut applied on OK in place of the captured keys
    public String pendingKey = null;
    /**
     * Time in milliseconds of the first M1 press of a possible double press; 0 means no press is
     * pending. Any non-M1 key resets it to 0.
     */
    public long lastClickTime = 0;

    // Track broadcast receiver for cleanup
    public boolean receiverRegistered;

    /**
     * Turns device action broadcasts into key captures. It drops anything that is not the handle
     * action with action name 23, that comes from a device other than the current one, or that
     * arrives while the key grid is hidden.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (!action.equals("com.ixvivel.input.api.action.HANDLE_ACTION")) return;

            // Only handle during key mapping grid mode (capturing shortcut key)
            if (keyGridLayout.getVisibility() != View.VISIBLE) return;

            int action_name = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0);
            if (action_name != 23) return;

            int deviceIndex = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
            // The -1 default stands for a missing extra and passes only if the manager's index is
            // also -1.
            if (deviceIndex != DeviceManager.getInstance().deviceIndex) return;

            Device device = Device.getInstance();
            // Maps the action data id to a display label and a key name through the config of the
            // reporting device.
            Device.DeviceConfig config = device.getConfig(device.getConfigName(deviceIndex));
            int actionId = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
            String label = config.getLabel(actionId);
            String keyName = config.getName(actionId);

            // A null label means the config does not know the id, so the event is dropped; keyName
            // itself may still be null and is checked later.
            if (label != null) {
                onKeyCaptured(WeaponSelectView.this, keyName, label);
            }
        }
    };

    /**
     * weapons non-null selects select mode and then requires selected to be non-null, because
     * ArrayList.addAll throws on null. Pass null weapons to manage the detector's list. handler
     * may be null.
     */
    public WeaponSelectView(Context context, WeaponConfig.WeaponInfo[] weapons, List<Integer> selected, Handler handler) {
        super(context);

        this.context = context;
        this.handler = handler;

        // Inflates into this view itself, which lets the findViewById calls below find the
        // layout's children.
        LayoutInflater.from(context).inflate(R.layout.floatview_property_select_weapon, this);

        detectorClient = WeaponDetectorClient.getInstance();

        View back = findViewById(R.id.select_back);
        // Closes the panel through the overlay manager without sending any handler message, so the
        // caller gets no result on back.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverlayManager manager = OverlayManager.getInstance();
                WeaponSelectView selectView = manager.floatCanvas;
                if (selectView != null) {
                    manager.removeSelectView(selectView);
                    manager.floatCanvas = null;
                }
            }
        });

        emptyView = (TextView)findViewById(R.id.select_empty);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        // Marks the list as having no more data, which leaves only the pull-down refresh.
        refreshLayout.setNoMoreData(true);
        refreshLayout.setOnRefreshListener(new RefreshCallback() {
            @Override
            public void onRefresh(SmartRefreshLayout refreshLayout) {
                refreshWeapons(WeaponSelectView.this);
            }
        });

        // selectMode is final and must be assigned on both branches.
        if (weapons != null) {
            this.weapons = weapons;
            this.selectedIds.addAll(selected);
            selectMode = true;
        } else {
            this.weapons = detectorClient.getFilteredWeapons(false);
            selectMode = false;
        }

        // A null array starts a refresh whose listener runs refreshWeapons, which loads the config
        // and filters it; that can only happen in manage mode, since select mode needs a non-null
        // array.
        if (this.weapons == null) {
            refreshLayout.autoRefresh();
        } else if (this.weapons.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        adapter = new WeaponAdapter(context);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        // Vertical, non-reversed list with a divider between rows.
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);

        // Select mode shows select all, none and OK and hides create and delete all; manage mode
        // shows the opposite set.
        if (selectMode) {
            View view = findViewById(R.id.select_all);
            view.setVisibility(VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing first keeps each id in the list only once after select all; ids are
                    // added in array order.
                    selectedIds.clear();
                    for (WeaponConfig.WeaponInfo weapon : WeaponSelectView.this.weapons) {
                        selectedIds.add(weapon.id);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            view = findViewById(R.id.select_none);
            view.setVisibility(VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIds.clear();
                    adapter.notifyDataSetChanged();
                }
            });
            view = findViewById(R.id.select_ok);
            view.setVisibility(VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OverlayManager manager = OverlayManager.getInstance();
                    WeaponSelectView selectView = manager.floatCanvas;
                    if (selectView != null) {
                        manager.removeSelectView(selectView);
                        manager.floatCanvas = null;
                    }
                    if (WeaponSelectView.this.handler != null) {
                        // obtainMessage(what 0, arg1 0, arg2 -1, obj): the obj is the selectedIds
                        // field itself, so the receiver sees later changes to it.
                        Message message = WeaponSelectView.this.handler.obtainMessage(0, 0, -1, WeaponSelectView.this.selectedIds);
                        WeaponSelectView.this.handler.sendMessage(message);
                    }
                }
            });
            findViewById(R.id.create).setVisibility(GONE);
            findViewById(R.id.delete_all).setVisibility(GONE);
        } else {
            findViewById(R.id.select_all).setVisibility(GONE);
            findViewById(R.id.select_none).setVisibility(GONE);
            findViewById(R.id.select_ok).setVisibility(GONE);
            View view = findViewById(R.id.create);
            view.setVisibility(VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After adding an entry and reloading, the list scrolls to the last index of
                    // the new array.
                    detectorClient.addUserWeapon();
                    refreshWeapons(WeaponSelectView.this);
                    list.scrollToPosition(WeaponSelectView.this.weapons.length - 1);
                }
            });
            view = findViewById(R.id.delete_all);
            view.setVisibility(VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirmation dialog: the positive button calls removeWeapon with -1, where a
                    // single row delete passes a weapon id, then reloads the list.
                    Dialog dialog = new AlertDialog.Builder(WeaponSelectView.this.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(R.string.delete_all_user_weapon_warning)
                            .setPositiveButton(R.string.delete_config, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    detectorClient.removeWeapon(-1);
                                    refreshWeapons(WeaponSelectView.this);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    // Applied before show, because Android fixes a window's type when the window
                    // is added; a null window skips this step.
                    Window window = dialog.getWindow();
                    if (window != null) {
                        AppHelpers.setOverlayWindowType(window);
                    }
                    dialog.show();
                }
            });
        }

        // Init key mapping grid view
        keyGridLayout = (RelativeLayout) findViewById(R.id.select_key_grid);
        hintView = (TextView) keyGridLayout.findViewById(R.id.tv_hint);
        firstKeyView = (TextView) keyGridLayout.findViewById(R.id.ic_first_key);
        plusKeyView = (TextView) keyGridLayout.findViewById(R.id.ic_plus_key);
        secondKeyView = (TextView) keyGridLayout.findViewById(R.id.ic_second_key);
        // The listeners receive this view so they can change its key-capture state; both tab
        // listeners get the two tab views.
        firstKeyView.setOnClickListener(new MappingResetListener(this));
        secondKeyView.setOnClickListener(new GpFrontSelectListener(this));
        TextView tvKeymouseMappingLeft = (TextView) keyGridLayout.findViewById(R.id.tv_keymouse_mapping_left);
        TextView tvKeymouseMappingRight = (TextView) keyGridLayout.findViewById(R.id.tv_keymouse_mapping_right);
        tvKeymouseMappingLeft.setOnClickListener(new HidePanelTabListener(this, tvKeymouseMappingLeft, tvKeymouseMappingRight));
        tvKeymouseMappingRight.setOnClickListener(new ShowPanelTabListener(this, tvKeymouseMappingLeft, tvKeymouseMappingRight));
        // Reset touch, then apply the mouse factor of the mapping whose key code is 56
        DeviceManager devManager = DeviceManager.getInstance();
        // Everything from here to the spinner setup runs during construction and talks to the
        // input client for the current device index.
        int devIndex = devManager.deviceIndex;
        InputClient.getInstance().resetTouch(devIndex, "NONE");
        int configId = -1;
        // configId stays -1 unless the current game is registered, and -1 skips the mouse-factor
        // step.
        String currentName = GameConfig.getInstance().currentName;
        if (DbManager.getInstance().isGameRegistered(currentName)) {
            configId = DbManager.getInstance().getConfigId(devManager.getConfigName(), devManager.getDeviceName(), GameConfig.getInstance().currentName);
        }
        if (configId >= 0) {
            List<MouseConfig> keyInfos = DbManager.getInstance().loadKeyInfosByConfig(configId);
            for (MouseConfig info : keyInfos) {
                // Applies only the first mapping whose key bytes are exactly the single byte 56;
                // pressCount is passed twice, as both factor arguments.
                List<Byte> pcodes = KeyUtils.getKeyBytes(devIndex, info.mode);
                if (pcodes.size() == 1 && pcodes.get(0) == 56) {
                    InputClient.getInstance().setMouseFactor(devIndex, info.pressCount, info.pressCount, info.axisIndex, info.pressKeys, info.origin);
                    break;
                }
            }
        }

        // Send an empty profile for this device
        Device.DeviceConfig dcfg = devManager.getConfig();
        // Sends an empty profile (empty lists and fixed byte arguments) for the current device
        // while the panel is open; onDetachedFromWindow reapplies the game's config afterwards.
        InputClient.getInstance().sendProfile(devIndex, new ArrayList<>(), (byte) 2, (byte) 23, (byte) 0, new ArrayList<>(), (byte) 0);

        // Setup simulation key spinner
        ArrayList<String> adaptTexts = new ArrayList<>();
        // Entry 0 is the "no config" text, which sits ahead of the simulated key labels.
        adaptTexts.add(context.getString(R.string.no_config));
        for (String keyName : dcfg.getKeyNames()) {
            if (dcfg.isSimulated(keyName)) {
                adaptTexts.add(dcfg.getLabel(keyName));
                simulatorKeyNames.add(keyName);
            }
        }
        // With zero or one simulated key, simulatorKeySpinner stays null, and every user checks
        // for null before using it.
        if (simulatorKeyNames.size() > 1) {
            simulatorKeySpinner = (Spinner) keyGridLayout.findViewById(R.id.simulator_key_spinner);
            ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(this.context, R.layout.settings_spinner_item, R.id.text, adaptTexts);
            simulatorKeySpinner.setAdapter(adapterSpinner);
            simulatorKeySpinner.setOnItemSelectedListener(new WeaponShortcutListener(this));
            keyGridLayout.findViewById(R.id.ll_simulator).setVisibility(VISIBLE);
        }
    }

    /**
     * Hides select all and select none in single mode; passing false does not show them again.
     */
    public void setSingleMode(boolean single) {
        this.singleMode = single;
        if (single) {
            findViewById(R.id.select_all).setVisibility(GONE);
            findViewById(R.id.select_none).setVisibility(GONE);
        }
    }

    /**
     * Static, and takes the view as a parameter. The refresh animation is always finished. Select
     * mode keeps the caller's array and only redraws. Manage mode reloads the current game's
     * weapon config and filters it again before the adapter is notified.
     */
    public static void refreshWeapons(WeaponSelectView view) {
        view.refreshLayout.finishRefresh(250);
        if (!view.selectMode) {
            view.detectorClient.loadWeaponConfig(GameConfig.getInstance().currentName, false, false);
            view.weapons = view.detectorClient.getFilteredWeapons(false);
        }
        view.adapter.notifyDataSetChanged();
        if (view.weapons == null || view.weapons.length == 0) {
            view.emptyView.setVisibility(View.VISIBLE);
        } else {
            view.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the config by the device state's name and MAC address and returns pressCodes of the
     * first mapping whose mode is "MOUSE". It returns null when there is no config or no such
     * mapping.
     */
    private String getMouseLockKey() {
        String mouseLockKey = null;
        Device.DeviceState deviceState = Device.getInstance().findDevice(DeviceManager.getInstance().deviceIndex);
        int configId = DbManager.getInstance().getConfigId(deviceState.name, deviceState.macAddress, GameConfig.getInstance().currentName);
        if (configId >= 0) {
            List<MouseConfig> keyMappings = DbManager.getInstance().loadKeyInfosByConfig(configId);
            if (keyMappings.size() > 0) {
                for (int i = 0; i < keyMappings.size(); i++) {
                    MouseConfig mapping = keyMappings.get(i);
                    if (mapping != null && "MOUSE".equals(mapping.mode)) {
                        mouseLockKey = mapping.pressCodes;
                        break;
                    }
                }
            }
        }
        return mouseLockKey;
    }

    /**
     * Handle a key captured from the device.
     * - M1 is only taken on a second press within 200 ms
     * - Key validation for conflicts
     * - Combo stage progression
     */
    public static void onKeyCaptured(WeaponSelectView view, String keyName, String keyLabel) {
        // Any non-null captured key moves the spinner back to "no config", so a physical key
        // replaces a spinner choice.
        if (keyName != null && view.simulatorKeySpinner != null) {
            view.simulatorKeySpinner.setSelection(0);
        }

        // M1 double-click detection
        if ("M1".equals(keyName)) {
            // M1 counts only as a quick double press. Example: a press at t=1000 stores 1000 and
            // returns; a press at t=1150 is 150 ms later, which is not over 200, so it goes on
            // without updating the time. A press at t=1300 is 300 ms after 1000, so it is stored
            // again and ignored.
            if (view.lastClickTime == 0
                    || System.currentTimeMillis() - view.lastClickTime > 200) {
                view.lastClickTime = System.currentTimeMillis();
                return;
            }
        } else {
            view.lastClickTime = 0;
        }

        // Read from the database on every capture, so changes to the mouse mapping apply at once.
        String mouseLockKey = view.getMouseLockKey();

        // Combo mode keeps the first key and the second key in separate stages chosen by keyStage.
        if (view.keyMode != 0) {
            // Combined key mode: two-stage selection
            if (view.keyStage == 0) {
                // Stage 0: assign first key
                if (KeyUtils.isNavigate(DeviceManager.getInstance().profileId, keyName)
                        && DeviceManager.getInstance().profileId != 2) {
                    // Navigate keys are rejected unless profileId is 2; the slot and its label are
                    // cleared and the hint explains why.
                    view.firstKey = null;
                    view.firstKeyView.setText("");
                    view.hintView.setText(R.string.navigatekey_disable);
                } else if (keyName != null && keyName.equals(view.secondKey)) {
                    view.firstKey = null;
                    view.firstKeyView.setText("");
                    view.hintView.setText(R.string.key_cannot_same);
                } else if (keyName != null && keyName.equals(mouseLockKey)) {
                    view.firstKey = null;
                    view.firstKeyView.setText("");
                    view.hintView.setText(R.string.mouselockkey_cannot_set);
                } else {
                    // Accepted. The stage advances only when a label exists, by clicking the
                    // second-key view, whose listener handles the switch.
                    view.firstKey = keyName;
                    view.hintView.setText("");
                    if (keyLabel != null) {
                        view.firstKeyView.setText(keyLabel);
                        // Auto-advance to stage 1
                        view.secondKeyView.performClick();
                    }
                }
                // After the auto-advance click, this guard still rules out a first key equal to
                // the second key.
                if (view.firstKey != null && view.firstKey.equals(view.secondKey)) {
                    view.firstKey = null;
                    view.firstKeyView.setText("");
                    view.hintView.setText(R.string.key_cannot_same);
                }
                // Stage 0 returns before the hint is cleared below, so a rejection hint set above
                // stays on screen.
                return;
            } else {
                // Stage 1: assign second key
                if (KeyUtils.isNavigate(DeviceManager.getInstance().profileId, keyName)
                        && DeviceManager.getInstance().profileId != 2) {
                    // Each rejection in stage 1 clears only the second slot and leaves the first
                    // key in place.
                    view.secondKey = null;
                    view.secondKeyView.setText("");
                    view.hintView.setText(R.string.navigatekey_disable);
                    return;
                } else if (keyName != null && keyName.equals(view.firstKey)) {
                    view.secondKey = null;
                    view.secondKeyView.setText("");
                    view.hintView.setText(R.string.key_cannot_same);
                    return;
                } else if (keyName != null && keyName.equals(mouseLockKey)) {
                    view.secondKey = null;
                    view.secondKeyView.setText("");
                    view.hintView.setText(R.string.mouselockkey_cannot_set);
                    return;
                } else {
                    boolean exists = false;
                    // Combos are stored as first_second. Keys A then B build "A_B" and collide
                    // only with "A_B", not with "B_A". Only the entries in the current weapons
                    // array are checked.
                    for (WeaponConfig.WeaponInfo weapon : view.weapons) {
                        if (weapon != null && weapon.shortcut != null && weapon.shortcut.equals(view.firstKey + '_' + keyName)) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) {
                        view.secondKey = null;
                        view.secondKeyView.setText("");
                        view.hintView.setText(R.string.weapon_shortcut_exist);
                        return;
                    } else {
                        // The name is stored even when keyLabel is null, in which case the visible
                        // slot keeps its previous text.
                        view.secondKey = keyName;
                        if (keyLabel != null) {
                            view.secondKeyView.setText(keyLabel);
                        }
                    }
                }
            }
            // Only a stage-1 success reaches this point; it clears any earlier rejection hint.
            view.hintView.setText("");
        } else {
            // Single key mode: validate before storing
            if (KeyUtils.isNavigate(DeviceManager.getInstance().profileId, keyName)
                    && DeviceManager.getInstance().profileId != 2) {
                // Single-key mode checks the same navigate and mouse-lock rules but has no second
                // slot to compare against.
                view.firstKey = null;
                view.firstKeyView.setText("");
                view.hintView.setText(R.string.navigatekey_disable);
                return;
            } else if (keyName != null && keyName.equals(mouseLockKey)) {
                view.firstKey = null;
                view.firstKeyView.setText("");
                view.hintView.setText(R.string.mouselockkey_cannot_set);
                return;
            } else {
                boolean exists = false;
                // Rejects a key already used as a whole shortcut by any listed weapon; a combo
                // such as "A_B" does not block "A".
                for (WeaponConfig.WeaponInfo info : view.weapons) {
                    if (info != null && info.shortcut != null && info.shortcut.equals(keyName)) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    view.firstKey = null;
                    view.firstKeyView.setText("");
                    view.hintView.setText(R.string.weapon_shortcut_exist);
                    return;
                } else {
                    // As in stage 1, the key name is stored even when there is no label to show.
                    view.firstKey = keyName;
                    if (keyLabel != null) {
                        view.firstKeyView.setText(keyLabel);
                    }
                }
            }
            view.hintView.setText("");
        }
    }

    /**
     * Reapplies the current game's package config for the device after the touch reset and empty
     * profile sent during construction, then unregisters the receiver if it is registered.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Re-apply the current game's config for the current device
        GameConfig gameConfig = GameConfig.getInstance();
        gameConfig.applyPackageConfig(context, DeviceManager.getInstance().deviceIndex, GameConfig.getInstance().currentName);
        if (receiverRegistered) {
            context.unregisterReceiver(actionReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * The flag is set before registering; the receiver listens only for the handle action and
     * checks the rest in onReceive.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register broadcast receiver to capture physical key presses for shortcut
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            context.registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * Selected weapon ids in insertion order; it is filled from the constructor's list and passed
     * by reference in the OK message.
     */
    public final ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * Null unless more than one simulated key exists.
     */
    public Spinner simulatorKeySpinner = null;

    /**
     * Inner adapter that binds rows straight from the outer weapons array and selectedIds list, so
     * each change to them needs a notify call.
     */
    public final class WeaponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Caches the row's child views once per inflated row.
         */
        public final class WeaponViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView titleText;
            public TextView shortcutText;
            public ImageView deleteButton;
            public ImageView macroButton;
            public ImageView renameButton;
            public ImageView pinchButton;
            public ImageView selectKeyButton;
            public ImageView favoriteButton;
            public TextView selectText;

            public WeaponViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                titleText = (TextView)rootView.findViewById(R.id.title);
                shortcutText = (TextView)rootView.findViewById(R.id.shortcut);
                deleteButton = (ImageView)rootView.findViewById(R.id.delete);
                macroButton = (ImageView)rootView.findViewById(R.id.macro);
                renameButton = (ImageView)rootView.findViewById(R.id.rename);
                pinchButton = (ImageView)rootView.findViewById(R.id.pinch);
                selectKeyButton = (ImageView)rootView.findViewById(R.id.select_key);
                pinchButton = (ImageView)rootView.findViewById(R.id.pinch);
                favoriteButton = (ImageView)rootView.findViewById(R.id.favorite);
                selectText = (TextView)rootView.findViewById(R.id.select);
            }
        }

        public final LayoutInflater inflater;

        public WeaponAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.floatview_property_select_weapon_list_item, parent, false);
            return new WeaponViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            WeaponViewHolder holder = (WeaponViewHolder) viewHolder;
            // Position is always below weapons.length, because getItemCount returns 0 for a null
            // array.
            final WeaponConfig.WeaponInfo weapon = weapons[position];
            if (weapon != null) {
                holder.titleText.setText(weapon.name);
                // Label formatting: the whole shortcut is looked up first. If that gives no label
                // and the shortcut contains '_', each half is looked up and joined with "  +  ".
                // Otherwise the label of the whole string is used.
                if (!TextUtils.isEmpty(weapon.shortcut)) {
                    String text = weapon.shortcut;
                    String label = KeyUtils.getKeyLabel(null, text);
                    if (!TextUtils.isEmpty(label)) {
                        text = WeaponSelectView.this.context.getResources().getString(R.string.weapon_shortcut, label);
                    } else if (weapon.shortcut.contains("_")) {
                        // Example: "A_B" becomes ["A","B"]. "A_" becomes ["A"], because split
                        // drops trailing empty strings, so text stays the raw shortcut.
                        String[] codes = weapon.shortcut.split("_");
                        if (codes.length > 1) {
                            String code1 = KeyUtils.getKeyLabel(null, codes[0]);
                            String code2 = KeyUtils.getKeyLabel(null, codes[1]);
                            text = WeaponSelectView.this.context.getResources().getString(R.string.weapon_shortcut, code1 + "  +  " + code2);
                        }
                    } else {
                        text = WeaponSelectView.this.context.getResources().getString(R.string.weapon_shortcut, KeyUtils.getKeyLabel(null, weapon.shortcut));
                    }
                    holder.shortcutText.setText(text);
                    holder.shortcutText.setVisibility(View.VISIBLE);
                } else {
                    holder.shortcutText.setVisibility(View.GONE);
                }
                // In select mode, tapping the row toggles this weapon's id and the pinch icon
                // shows whether it is selected.
                if (selectMode) {
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (singleMode) {
                                selectedIds.clear();
                            }
                            if (selectedIds.contains(weapon.id)) {
                                // Integer.valueOf makes this call remove(Object) instead of
                                // remove(int index), which would treat the id as a list position.
                                selectedIds.remove(Integer.valueOf(weapon.id));
                            } else {
                                selectedIds.add(weapon.id);
                            }
                            WeaponAdapter.this.notifyDataSetChanged();
                        }
                    });
                    // Only the title, the shortcut and the pinch icon stay visible in select mode.
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.macroButton.setVisibility(View.GONE);
                    holder.renameButton.setVisibility(View.GONE);
                    holder.selectKeyButton.setVisibility(View.GONE);
                    if (selectedIds.contains(weapon.id)) {
                        holder.pinchButton.setImageResource(R.drawable.pinch_added);
                    } else {
                        holder.pinchButton.setImageResource(R.drawable.pinch);
                    }
                    holder.favoriteButton.setVisibility(View.GONE);
                    holder.selectText.setVisibility(View.GONE);
                } else {
                    // Manage mode shows the stored pinch and favorite state; rename and delete
                    // appear only for editable and removable entries.
                    if (weapon.pinch) {
                        holder.pinchButton.setImageResource(R.drawable.pinch_added);
                    } else {
                        holder.pinchButton.setImageResource(R.drawable.pinch);
                    }
                    if (weapon.favorite) {
                        holder.favoriteButton.setImageResource(R.drawable.favorite_added);
                    } else {
                        holder.favoriteButton.setImageResource(R.drawable.favorite);
                    }
                    if (weapon.editable) {
                        holder.renameButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.renameButton.setVisibility(View.GONE);
                    }
                    if (weapon.removable) {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Dialog dialog = new AlertDialog.Builder(WeaponSelectView.this.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                        .setTitle(R.string.delete_weapon_warning)
                                        .setPositiveButton(R.string.delete_config, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Removes the weapon by id and then reloads the list
                                                // so the row disappears.
                                                detectorClient.removeWeapon(weapon.id);
                                                refreshWeapons(WeaponSelectView.this);
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .create();
                                Window window = dialog.getWindow();
                                if (window != null) {
                                    AppHelpers.setOverlayWindowType(window);
                                }
                                dialog.show();
                            }
                        });
                    } else {
                        holder.deleteButton.setVisibility(View.GONE);
                    }
                }
            }
            // The macro icon is set for null entries too, showing the empty-macro image.
            if (weapon == null || TextUtils.isEmpty(weapon.macroData)) {
                holder.macroButton.setImageResource(R.drawable.macro);
            } else {
                holder.macroButton.setImageResource(R.drawable.macro_added);
            }
            // Lists the current game's macros by name. Picking one copies its data into the
            // weapon's entry in the detector config and saves it.
            holder.macroButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameConfig config = GameConfig.getInstance();
                    final GameConfig.Macro[] macros = config.getMacros(config.currentName);
                    String[] macroNames = new String[macros.length];
                    for (int i = 0; i < macros.length; i++) {
                        macroNames[i] = macros[i].name;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(WeaponSelectView.this.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(R.string.property_setting_macro_import)
                            .setItems(macroNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String data = macros[which].data;
                                    WeaponConfig weaponConfig = detectorClient.weaponConfig;
                                    if (weaponConfig != null) {
                                        // The entry is looked up by id in the live config, rather
                                        // than the row's object being changed, so the saved config
                                        // gets the new data.
                                        WeaponConfig.WeaponInfo info = weaponConfig.getWeaponInfo(weapon.id);
                                        if (info != null) {
                                            info.macroData = data;
                                            detectorClient.saveConfig();
                                        }
                                    }
                                    WeaponAdapter.this.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false);
                    // The delete option appears only when macroData is non-null; the icon above
                    // uses an emptiness test instead.
                    if (weapon.macroData != null) {
                        builder.setNeutralButton(R.string.property_setting_macro_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WeaponConfig weaponConfig = detectorClient.weaponConfig;
                                if (weaponConfig != null) {
                                    WeaponConfig.WeaponInfo info = weaponConfig.getWeaponInfo(weapon.id);
                                    if (info != null) {
                                        info.macroData = null;
                                        detectorClient.saveConfig();
                                    }
                                }
                                WeaponAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        AppHelpers.setOverlayWindowType(window);
                    }
                    DialogHelper.show(dialog);
                }
            });
            holder.renameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (weapon != null) {
                        View dialogView = LayoutInflater.from(WeaponSelectView.this.context).inflate(R.layout.edittext, null);
                        final EditText text = (EditText) dialogView.findViewById(R.id.editText);
                        AlertDialog dialog = new AlertDialog.Builder(WeaponSelectView.this.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(R.string.weapon_rename)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The new name is compared against every listed entry,
                                        // this weapon included, so confirming an unchanged name
                                        // shows the "exists" message and saves nothing.
                                        for (int i = 0; i < WeaponSelectView.this.weapons.length; i++) {
                                            WeaponConfig.WeaponInfo info = WeaponSelectView.this.weapons[i];
                                            if (info != null && info.name != null && info.name.equals(text.getText().toString())) {
                                                OverlayManager.getInstance().showMessage(WeaponSelectView.this.context, WeaponSelectView.this.context.getString(R.string.weapon_name_exist), true);
                                                return;
                                            }
                                        }
                                        String newName = text.getText().toString();
                                        WeaponConfig weaponConfig = detectorClient.weaponConfig;
                                        if (weaponConfig != null) {
                                            WeaponConfig.WeaponInfo info = weaponConfig.getWeaponInfo(weapon.id);
                                            if (info != null) {
                                                info.name = newName;
                                                detectorClient.saveConfig();
                                            }
                                        }
                                        // After the save, the list is reloaded and redrawn, then
                                        // the keyboard is hidden.
                                        WeaponSelectView.this.weapons = detectorClient.getFilteredWeapons(false);
                                        WeaponAdapter.this.notifyDataSetChanged();
                                        text.clearFocus();
                                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        text.clearFocus();
                                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            AppHelpers.setOverlayWindowType(window);
                            // Custom view with 50/25/50/0 spacing, set only when a window exists
                            // and always before show.
                            dialog.setView(dialogView, 50, 25, 50, 0);
                        }
                        // The field is filled with the current name, selected whole so that typing
                        // replaces it.
                        text.setText(weapon.name);
                        text.setSelection(0, weapon.name.length());
                        text.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                        dialog.show();
                        final InputClient poller = InputClient.getInstance();
                        // Runs after the dialog is shown. When the rotated height exceeds the
                        // width, the keyboard is requested explicitly; otherwise the field only
                        // takes focus.
                        dialogView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (poller.getRotatedHeight() > poller.getRotatedWidth()) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        text.requestFocus();
                                        imm.showSoftInput(text, 0);
                                    }
                                } else {
                                    text.requestFocus();
                                }
                            }
                        });
                        OverlayManager.getInstance().refreshLayers();
                    }
                }
            });
            // Opens the key grid for this weapon: it resets the mode, stage, both keys and the
            // first label, clicks the left tab, shows the grid and resets the spinner.
            holder.selectKeyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (weapon != null) {
                        keyMode = 0;
                        keyStage = 0;
                        firstKey = null;
                        secondKey = null;
                        firstKeyView.setText("");
                        keyGridLayout.findViewById(R.id.tv_keymouse_mapping_left).performClick();
                        keyGridLayout.setVisibility(VISIBLE);
                        // Cancel only hides the grid; captured keys are not written.
                        keyGridLayout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                keyGridLayout.setVisibility(View.GONE);
                            }
                        });
                        if (simulatorKeySpinner != null) {
                            simulatorKeySpinner.setSelection(0);
                        }
                        // OK writes the shortcut. A non-null pendingKey wins. Single mode writes
                        // firstKey if it is supported, otherwise an empty string. Combo mode
                        // writes e.g. "A_B" only if both keys are supported, otherwise an empty
                        // string. The list is then reloaded.
                        keyGridLayout.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                keyGridLayout.setVisibility(View.GONE);
                                // A pending key takes precedence over the captured keys
                                if (pendingKey != null) {
                                    detectorClient.setShortcut(weapon.id, pendingKey);
                                    weapons = detectorClient.getFilteredWeapons(false);
                                } else if (keyMode == 0) {
                                    if (firstKey != null && KeyUtils.isKeySupported(null, firstKey)) {
                                        detectorClient.setShortcut(weapon.id, firstKey);
                                    } else {
                                        detectorClient.setShortcut(weapon.id, "");
                                    }
                                    weapons = detectorClient.getFilteredWeapons(false);
                                } else {
                                    if (firstKey != null && KeyUtils.isKeySupported(null, firstKey)
                                            && secondKey != null && KeyUtils.isKeySupported(null, secondKey)) {
                                        detectorClient.setShortcut(weapon.id, firstKey + '_' + secondKey);
                                    } else {
                                        detectorClient.setShortcut(weapon.id, "");
                                    }
                                    weapons = detectorClient.getFilteredWeapons(false);
                                }
                                WeaponAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            // In select mode this toggles the selection like a row tap, but without the
            // single-mode clear. In manage mode it flips the stored pinch flag of the entry with
            // this id and saves.
            holder.pinchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (weapon != null) {
                        if (selectMode) {
                            if (selectedIds.contains(weapon.id)) {
                                selectedIds.remove(Integer.valueOf(weapon.id));
                            } else {
                                selectedIds.add(weapon.id);
                            }
                        } else {
                            int id = weapon.id;
                            boolean pinch = !weapon.pinch;
                            WeaponConfig weaponConfig = detectorClient.weaponConfig;
                            if (weaponConfig != null) {
                                // Stops at the first entry with a matching id, so the config is
                                // saved at most once per tap.
                                for (WeaponConfig.WeaponInfo info : weaponConfig.weapons) {
                                    if (info.id == id) {
                                        info.pinch = pinch;
                                        detectorClient.saveConfig();
                                        break;
                                    }
                                }
                            }
                            weapons = detectorClient.getFilteredWeapons(false);
                        }
                        WeaponAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            // Flips the favorite flag by id in the live config, saves, then reloads and redraws
            // the list.
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (weapon != null) {
                        int id = weapon.id;
                        boolean favorite = !weapon.favorite;
                        WeaponConfig weaponConfig = detectorClient.weaponConfig;
                        if (weaponConfig != null) {
                            for (WeaponConfig.WeaponInfo info : weaponConfig.weapons) {
                                if (info.id == id) {
                                    info.favorite = favorite;
                                    detectorClient.saveConfig();
                                    break;
                                }
                            }
                        }
                        weapons = detectorClient.getFilteredWeapons(false);
                        WeaponAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            // Stores this weapon as the fixed one for the current game in the database and in the
            // input client, closes the panel, then sends what 0 with arg1 set to the weapon id.
            holder.selectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (weapon != null) {
                        DbManager.getInstance().setFixedWeaponId(weapon.id, GameConfig.getInstance().currentName);
                        InputClient.getInstance().setFixedWeaponId(weapon.id);
                        OverlayManager manager = OverlayManager.getInstance();
                        WeaponSelectView selectView = manager.floatCanvas;
                        if (selectView != null) {
                            manager.removeSelectView(selectView);
                            manager.floatCanvas = null;
                        }
                        if (handler != null) {
                            Message message = handler.obtainMessage(0, weapon.id, -1);
                            handler.sendMessage(message);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows while weapons is null, which is the case until the first refresh finishes.
            return weapons == null ? 0 : weapons.length;
        }
    }
}
