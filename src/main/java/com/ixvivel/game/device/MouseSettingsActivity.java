package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;
import java.util.List;

import app.minenex.DbManager;
import app.minenex.MacroSlot;
import ui.ToastUtil;

/**
 * The settings of one mouse (extra DEV_ID): its saved key configs (kept in DbManager under the
 * MOUSE pseudo-package and the mouse's config name), the CPI steps, the CPI and polling level in
 * use, and the mapping mode of each key. Changes reach the mouse through the input client.
 */
public class MouseSettingsActivity extends BaseActivity {
    public static int defaultConfig = 0;
    public static int sentinel = 0;

    public int deviceId = -1;
    public int configIndex = -1;
    public String gamePackage;
    public String packageName;
    public String address;
    public List<Pair<Integer, String>> configList = new ArrayList<>();
    public Spinner configSpinner;
    public Pair<Integer, String> currentConfig;
    public Pair<Integer, String> selectedConfig;
    public Pair<Integer, String> selectedPair;
    public Pair<Integer, String> appliedConfig;
    public Pair<Integer, String> appliedConfigRecord;
    public ArrayList<Pair<Integer, String>> savedConfigs;
    public List<MouseConfig> mouseConfigs = new ArrayList<>();
    public AlertDialog waitingDialog;
    public boolean selectionIgnored = false;
    public boolean mappingChanged = false;
    public int previousValue;
    public int currentValue;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int[] cpiValues;
    public int[] mouseRegions;
    public List<SettingItem> items = new ArrayList<>();
    public List<SettingItem> cpiItems;
    public List<SettingItem> levelItems = new ArrayList<>();
    public List<SettingItem> profileItems = new ArrayList<>();
    public List<SettingItem> modeItems = new ArrayList<>();
    public int cpiValue;
    public int levelValue;
    public SeekBar cpiSeekBar;
    public Device.DeviceConfig cpiConfig;
    public Device.DeviceConfig device;
    public boolean capturing = false;
    public final List<RecyclerView.Adapter<?>> adapters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mouse_settings);
        enableBackNavigation();
        deviceId = getIntent().getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
        configIndex = deviceId;
        Device.DeviceState state = Device.getInstance().findDevice(deviceId);
        if (state == null || state.getConfig() == null) {
            finish();
            return;
        }
        packageName = gamePackage = Device.getInstance().getConfigName(deviceId);
        address = state.getAddress();
        device = cpiConfig = state.getConfig();
        cpiValues = mouseRegions = state.mouseSettings.cpiSteps != null ? state.mouseSettings.cpiSteps.clone() : device.getCpiLevels().clone();
        cpiItems = items;
        for (int cpi : cpiValues) {
            items.add(new SettingItem(String.valueOf(cpi), String.valueOf(cpi)));
        }
        cpiValue = state.mouseSettings.resolution;
        levelValue = state.mouseSettings.pollingRate;
        if (device.getPollingRates() != null) {
            for (int rate : device.getPollingRates()) {
                levelItems.add(new SettingItem(String.valueOf(rate), String.valueOf(rate)));
            }
        }
        for (Device.DeviceConfig.KeyConfig key : device.keys) {
            profileItems.add(new SettingItem(key.name, key.label));
        }
        String[] modes = getResources().getStringArray(R.array.mouse_mapping_modes);
        for (String mode : modes) {
            modeItems.add(new SettingItem(mode, mode));
        }
        setTitle(state.getDisplayName());

        cpiSeekBar = findViewById(R.id.cpi_seekbar);
        cpiSeekBar.setMax(device.getCpiRange()[1] / device.getCpiStep());
        cpiSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((TextView) findViewById(R.id.cpi_value)).setText(String.valueOf(progress * device.getCpiStep()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                cpiValue = Math.max(device.getCpiRange()[0], seekBar.getProgress() * device.getCpiStep());
                InputClient.getInstance().setMouseRegions(deviceId, cpiValue, 0, 0, null);
                refreshSettingsViews();
            }
        });
        bindList(R.id.cpi_levels, new SettingsAdapter(this));
        bindList(R.id.cpi_list, new PositionFrame(this, 0, cpiItems));
        bindList(R.id.level_list, new PositionFrame(this, 1, levelItems));
        bindList(R.id.profile_list, new PositionFrame(this, 2, profileItems));
        bindList(R.id.mode_list, new PositionFrame(this, 3, modeItems));

        DbManager store = DbManager.getInstance();
        configSpinner = findViewById(R.id.config_spinner);
        configSpinner.setOnItemSelectedListener(new SettingsItemListener(this));
        findViewById(R.id.config_create).setOnClickListener(new ConfigClickListener(this, 1));
        findViewById(R.id.config_save).setOnClickListener(new LockedWarningListener(this, store, this));
        findViewById(R.id.config_edit).setOnClickListener(new LockedConfigClickListener(this, store, this));
        findViewById(R.id.config_save_as).setOnClickListener(new MacroToolbarClickListener(this, 1));
        findViewById(R.id.config_delete).setOnClickListener(new DeleteConfigConfirmListener(this, store, packageName, address));
        findViewById(R.id.config_import).setOnClickListener(new ImportConfigClickListener(this, this));
        findViewById(R.id.key_capture_pc).setOnClickListener(new KeyMappingClickListener(this, 0));
        findViewById(R.id.key_capture_device).setOnClickListener(new KeyMappingClickListener(this, 1));
        findViewById(R.id.mouse_macro).setOnClickListener(v -> editMacro());
        findViewById(R.id.config_share).setOnClickListener(v -> shareConfig());
        findViewById(R.id.mouse_reboot).setOnClickListener(new RebootClickListener(this, InputClient.getInstance(), state));
        findViewById(R.id.mouse_restore).setOnClickListener(new RestoreClickListener(this, InputClient.getInstance(), state));

        currentConfig = store.resolveConfig(packageName, address, "MOUSE_GAME_PACKAGE_NAME");
        if (currentConfig == null) {
            saveNewConfig(getString(R.string.default_config));
        } else {
            selectedConfig = selectedPair = currentConfig;
            mouseConfigs = store.loadKeyInfosByConfig(currentConfig.first);
            refreshList();
            refreshHeader();
        }
        selectProfile(profileItems.isEmpty() ? null : profileItems.get(0).key);
        refreshSettingsViews();
        IntentFilter filter = new IntentFilter("com.ixvivel.input.api.action.HANDLE_ACTION");
        filter.addAction("com.ixvivel.game.util.action.PC_LOG_KEY_CHANGED");
        filter.addAction("com.ixvivel.game.util.action.MOUSE_MACRO_CHANGED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(keyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(keyReceiver, filter);
        }
    }

    private void bindList(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
        adapters.add(adapter);
    }

    @Override
    public void onDestroy() {
        if (deviceId >= 0 && device != null) {
            unregisterReceiver(keyReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mappingChanged) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.current_config_save_hint)
                    .setPositiveButton(R.string.save_and_exit, (dialog, which) -> saveSettings(this))
                    .setNegativeButton(R.string.do_not_save, (dialog, which) -> discardSettings(this))
                    .setNeutralButton(android.R.string.cancel, null)
                    .create().show();
            return;
        }
        super.onBackPressed();
    }

    /** The key the mouse or the PC reports while a capture runs selects that key's profile. */
    public final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = null;
            if ("com.ixvivel.game.util.action.MOUSE_MACRO_CHANGED".equals(intent.getAction())) {
                // the macro editor saved into the selected key's mapping
                mappingChanged = true;
                updateMapping(0);
                return;
            } else if ("com.ixvivel.input.api.action.HANDLE_ACTION".equals(intent.getAction())) {
                if (!capturing || intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0) != 23
                        || intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", deviceId) != deviceId) {
                    return;
                }
                key = device.getName(intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", -1));
            } else if (waitingDialog != null && waitingDialog.isShowing()) {
                int code = intent.getIntExtra("com.ixvivel.game.util.extra.KEY_CODE", 0);
                for (KeyCodeTable.KeyCode keyCode : KeyCodeTable.getInstance().keys) {
                    if (keyCode.code == code) {
                        key = keyCode.name;
                    }
                }
            }
            if (key != null) {
                setCapture(false, true);
                selectProfile(key);
            }
        }
    };

    /** The selected key's mapping becomes a macro (mode 2) and opens in the macro editor. */
    public final void editMacro() {
        String key = selectedProfile();
        MouseConfig macro = null;
        for (MouseConfig mapping : mouseConfigs) {
            if (mapping.mode.equals(key)) {
                macro = mapping;
            }
        }
        if (macro == null) {
            macro = new MouseConfig();
            macro.mode = key;
            macro.origin = new android.graphics.Point();
            macro.setSlotTicksCleared();
            mouseConfigs.add(macro);
        }
        macro.state = 2;
        com.ixvivel.game.util.DeviceManager.getInstance().mouseMacro = macro;
        selectProfile(key);
        startActivity(new Intent().setClassName(this, "com.ixvivel.game.device.MouseMacroActivity")
                .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", deviceId));
    }

    /** Asks a name, author and note, then shares the keys in use (ConfigShareClickListener). */
    public final void shareConfig() {
        View root = LayoutInflater.from(this).inflate(R.layout.mouse_dialog_macro_export, null);
        root.findViewById(R.id.options).setVisibility(View.GONE);
        root.findViewById(R.id.ll_address).setVisibility(View.GONE);
        root.findViewById(R.id.ll_anchored).setVisibility(View.GONE);
        EditText name = root.findViewById(R.id.edit_name);
        if (selectedConfig != null) {
            name.setText(selectedConfig.second);
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.config_share)
                .setPositiveButton(R.string.config_share_s, new ConfigShareClickListener(this, name,
                        root.findViewById(R.id.edit_author), root.findViewById(R.id.edit_desc)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setView(root, 70, 0, 70, 0);
        dialog.show();
    }

    public static void loadConfigAt(MouseSettingsActivity activity, int position) {
        DbManager store = DbManager.getInstance();
        activity.selectedConfig = activity.selectedPair = activity.currentConfig = activity.configList.get(position);
        store.bindDevice(activity.currentConfig.first, activity.packageName, activity.address, "MOUSE_GAME_PACKAGE_NAME");
        activity.mouseConfigs = store.loadKeyInfosByConfig(activity.currentConfig.first);
        activity.mappingChanged = false;
        activity.sendMappings();
        activity.refreshList();
        activity.refreshHeader();
        activity.selectProfile(activity.selectedProfile());
        activity.sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
    }

    public static void saveSettings(MouseSettingsActivity activity) {
        activity.performSave(false, false);
        activity.finish();
    }

    public static void discardSettings(MouseSettingsActivity activity) {
        activity.mappingChanged = false;
        activity.mouseConfigs = DbManager.getInstance().loadKeyInfosByConfig(activity.selectedConfig.first);
        activity.sendMappings();
        activity.finish();
    }

    /** A new config of this mouse with no key mapped, bound to the mouse. */
    public final void saveNewConfig(String name) {
        mouseConfigs = new ArrayList<>();
        saveConfig(name);
    }

    /** Saves the keys in use under name (replacing a config of that name) and binds the mouse to it. */
    public final void saveConfig(String name) {
        DbManager store = DbManager.getInstance();
        for (Pair<Integer, String> config : store.loadConfigsForGame(packageName, "MOUSE_GAME_PACKAGE_NAME")) {
            if (config.second.equals(name)) {
                store.deleteConfig(config.first, "MOUSE_GAME_PACKAGE_NAME");
            }
        }
        int id = (int) store.insertConfig(packageName, "MOUSE_GAME_PACKAGE_NAME", name, 0, "", null);
        selectedConfig = selectedPair = currentConfig = new Pair<>(id, name);
        writeConfig(id);
        store.bindDevice(id, packageName, address, "MOUSE_GAME_PACKAGE_NAME");
        mappingChanged = false;
        sendMappings();
        refreshList();
        refreshHeader();
        showToast(getString(R.string.save_success));
        sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
    }

    /** Overwrites the selected config with the keys and the CPI in use. */
    public final void performSave(boolean toast, boolean broadcast) {
        writeConfig(selectedConfig.first);
        mappingChanged = false;
        if (toast) {
            showToast(getString(R.string.save_success));
        }
        if (broadcast) {
            sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
        }
    }

    private void writeConfig(int id) {
        DbManager store = DbManager.getInstance();
        store.deleteConfigKeys(id);
        MacroSlot slot = new MacroSlot();
        slot.label = "MOUSE_GAME_PACKAGE_NAME";
        slot.index = id;
        for (MouseConfig mapping : mouseConfigs) {
            slot.setMapping(mapping);
            store.insertConfigKey(slot);
        }
        store.setMouseResolution(id, cpiValue);
    }

    private void showToast(String text) {
        Toast toast = ToastUtil.makeToast(this, text, true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    /** The mouse gets the keys of the config in use: a plain mouse first, then each mapping. */
    public final void sendMappings() {
        InputClient.getInstance().resetTouch(deviceId, "NONE");
        for (MouseConfig mapping : mouseConfigs) {
            GameConfig.sendKeyEvents(this, mapping, 0, deviceId);
        }
    }

    public final void refreshList() {
        configList = DbManager.getInstance().loadConfigsForGame(packageName, "MOUSE_GAME_PACKAGE_NAME");
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < configList.size(); i++) {
            names.add(configList.get(i).second);
            if (selectedConfig != null && configList.get(i).first.equals(selectedConfig.first)) {
                selected = i;
            }
        }
        selectionIgnored = true;
        configSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.settings_spinner_item, R.id.text, names));
        configSpinner.setSelection(selected, false);
    }

    public final void refreshHeader() {
        TextView header = findViewById(R.id.config_header);
        if (currentConfig == null) {
            header.setText(R.string.no_config);
        } else {
            header.setText(getString(R.string.current_config, currentConfig.second)
                    + (DbManager.getInstance().getConfigLocked(currentConfig.first) == 1 ? "\uD83D\uDD12" : ""));
        }
    }

    /** Shows (or, locked, hides) the key mapping part, each key with the mode of its mapping. */
    public final void refreshItems(boolean locked, boolean reload) {
        if (reload && selectedConfig != null) {
            mouseConfigs = DbManager.getInstance().loadKeyInfosByConfig(selectedConfig.first);
        }
        findViewById(R.id.mapping_layout).setVisibility(locked ? View.GONE : View.VISIBLE);
        selectProfile(selectedProfile());
    }

    /** After an import: the imported config becomes the one in use. */
    public final void refreshConfigViews() {
        selectedConfig = appliedConfigRecord != null ? appliedConfigRecord : appliedConfig;
        refreshList();
        loadConfigAt(this, configSpinner.getSelectedItemPosition());
    }

    public final void refreshSettingsViews() {
        for (SettingItem item : cpiItems) {
            item.selected = item.value.equals(String.valueOf(cpiValue));
        }
        for (SettingItem item : levelItems) {
            item.selected = item.value.equals(String.valueOf(levelValue));
        }
        currentValue = cpiValue;
        cpiSeekBar.setProgress(cpiValue / cpiConfig.getCpiStep());
        for (RecyclerView.Adapter<?> adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Key capture from the mouse: its keys are reported (action 23) instead of mapped. */
    public final void setCapture(boolean on, boolean remap) {
        capturing = on;
        InputClient client = InputClient.getInstance();
        if (on) {
            client.sendProfile(deviceId, new ArrayList<>(), (byte) 2, (byte) 23, (byte) 2, new ArrayList<>(), (byte) 0);
            waitingDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.mouse_key_mapping_input_by_keyboard_waiting)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> setCapture(false, true))
                    .setCancelable(false)
                    .create();
            waitingDialog.show();
        } else {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            if (remap) {
                sendMappings();
            }
        }
    }

    /** The selected key's mapping, set from the mode list, goes to the mouse at once. */
    public final void updateMapping(int position) {
        String key = selectedProfile();
        for (MouseConfig mapping : mouseConfigs) {
            if (mapping.mode.equals(key)) {
                if (mapping.state == -1) {
                    InputClient.getInstance().resetTouch(deviceId, key);
                } else {
                    GameConfig.sendKeyEvents(this, mapping, 0, deviceId);
                }
            }
        }
    }

    public final void selectProfile(String key) {
        for (SettingItem item : profileItems) {
            item.selected = item.key.equals(key);
        }
        int mode = -1;
        for (MouseConfig mapping : mouseConfigs) {
            if (mapping.mode.equals(key)) {
                mode = mapping.state == 2 ? 2 : mapping.state == -1 ? 4
                        : mapping.accel == 28 ? 1 : mapping.accel == 29 ? 3 : 0;
            }
        }
        for (int i = 0; i < modeItems.size(); i++) {
            modeItems.get(i).selected = i == mode;
        }
        for (RecyclerView.Adapter<?> adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    private String selectedProfile() {
        for (SettingItem item : profileItems) {
            if (item.selected) {
                return item.key;
            }
        }
        return profileItems.isEmpty() ? null : profileItems.get(0).key;
    }

    public static final class SettingItem {
        public String key;
        public String value;
        public boolean selected;

        public SettingItem(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** Picks the config of the spinner; with unsaved changes it asks first. */
    public static final class SettingsItemListener implements AdapterView.OnItemSelectedListener {
        public final MouseSettingsActivity activity;

        public SettingsItemListener(MouseSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (activity.selectionIgnored) {
                activity.selectionIgnored = false;
                return;
            }
            if (!activity.mappingChanged && !activity.capturing) {
                loadConfigAt(activity, position);
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.current_config_save_hint)
                    .setPositiveButton(android.R.string.ok, activity.capturing
                            ? new ItemSelectedDialogListener(this, position) : new ItemSelectedConfirmListener(this, position))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> activity.refreshList())
                    .setCancelable(false)
                    .create().show();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** The configs of this mouse published on the service, to import or delete. */
    public static final class MouseConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MouseSettingsActivity activity;
        public final View emptyView;
        public final AlertDialog dialog;
        public GameConfig.Config[] configs;
        public final List<Object> items = new ArrayList<>();

        public MouseConfigAdapter(MouseSettingsActivity activity, View emptyView, AlertDialog dialog) {
            this.activity = activity;
            this.emptyView = emptyView;
            this.dialog = dialog;
            configs = GameConfig.getInstance().findConfigs("MOUSE_GAME_PACKAGE_NAME", activity.gamePackage);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.mouse_macro_import_list_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GameConfig.Config config = configs[position];
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(config.name);
            ((TextView) holder.itemView.findViewById(R.id.desc)).setText(config.description);
            holder.itemView.findViewById(R.id.downloaded).setVisibility(config.downloaded ? View.VISIBLE : View.GONE);
            holder.itemView.findViewById(R.id.apply).setOnClickListener(new ImportClickListener(this, config));
            holder.itemView.findViewById(R.id.delete).setOnClickListener(new DeleteClickListener(this, config));
        }

        @Override
        public int getItemCount() {
            return configs == null ? 0 : configs.length;
        }
    }

    /** The CPI steps of the mouse, each one edited through a dialog. */
    public static final class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.CpiSettingHolder> {
        public final MouseSettingsActivity activity;

        public SettingsAdapter(MouseSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public CpiSettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CpiSettingHolder(this, LayoutInflater.from(activity).inflate(R.layout.settings_spinner_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CpiSettingHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.text)).setText(activity.items.get(position).value);
            holder.itemView.setOnClickListener(v -> holder.edit(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return activity.items.size();
        }

        public static final class CpiSettingHolder extends RecyclerView.ViewHolder {
            public final SettingsAdapter adapter;

            public CpiSettingHolder(SettingsAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
            }

            public void edit(int position) {
                MouseSettingsActivity activity = adapter.activity;
                View layout = LayoutInflater.from(activity).inflate(R.layout.edittext, null);
                EditText input = layout.findViewById(R.id.editText);
                input.setText(activity.items.get(position).value);
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.please_input_resolution_value)
                        .setPositiveButton(R.string.save, new CpiInputListener(this, input, position))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                dialog.setView(layout, 50, 25, 50, 0);
                dialog.show();
            }
        }
    }

    /**
     * A single-choice list: type 0 the CPI in use, 1 the polling level, 2 the key (profile),
     * 3 the mapping mode of that key.
     */
    public static final class PositionFrame extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MouseSettingsActivity owner;
        public final MouseSettingsActivity activity;
        public final Context context;
        public final int type;
        public final List<SettingItem> items;

        public PositionFrame(MouseSettingsActivity owner, int type, List<SettingItem> items) {
            this.owner = this.activity = owner;
            this.context = owner;
            this.type = type;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.settings_spinner_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SettingItem item = items.get(position);
            TextView text = holder.itemView.findViewById(R.id.text);
            text.setText(item.value);
            text.setBackgroundResource(item.selected ? R.color.mouse_item_selected : R.color.colorPrimary);
            holder.itemView.setOnClickListener(new MouseItemClickListener(this, position));
            if (type == 0) {
                holder.itemView.setOnLongClickListener(new MouseSettingsFocusListener(this, position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /** A long press on a CPI step edits its value. */
        public static final class MouseSettingsFocusListener implements View.OnLongClickListener {
            public final PositionFrame outer;
            public final int position;

            public MouseSettingsFocusListener(PositionFrame outer, int position) {
                this.outer = outer;
                this.position = position;
            }

            @Override
            public boolean onLongClick(View v) {
                View layout = LayoutInflater.from(outer.context).inflate(R.layout.edittext, null);
                EditText input = layout.findViewById(R.id.editText);
                input.setText(outer.items.get(position).value);
                AlertDialog dialog = new AlertDialog.Builder(outer.activity)
                        .setTitle(R.string.please_input_resolution_value)
                        .setPositiveButton(R.string.save, new ResolutionInputClickListener(this, input, position))
                        .setNegativeButton(android.R.string.cancel, new FirmwareDialogListener(3, this, input))
                        .create();
                dialog.setView(layout, 50, 25, 50, 0);
                dialog.show();
                layout.post(new UiTaskRunnable(this, InputClient.getInstance(), input, 2));
                return true;
            }
        }
    }
}
