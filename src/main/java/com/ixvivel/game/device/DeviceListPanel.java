package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.PcConnection;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.suke.widget.SwitchButton;

import common.DeviceLabelFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.minenex.DbManager;
import app.minenex.MacroSlot;
import android.widget.EditText;
import ui.DialogHelper;

/**
 * The device tab of the main screen: the devices the input server reports, each with its actions
 * (settings, key test, pairing), the option list and the saved configs of the selected device, and
 * the PC link's intensity panel. MouseSettingsPanel and DevicePanel are this class under other names.
 */
public class DeviceListPanel extends Fragment {
    public static final String MOUSE = "MOUSE_GAME_PACKAGE_NAME";

    public FragmentActivity activity;
    public Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PcConnection pcConnection;
    public PcConnection connection;
    public BluetoothDevice pendingBondDevice;
    /** The selected device; the listeners read it under these three names. */
    public final Selection deviceSelector = new Selection();
    public final Selection selectedIndex = deviceSelector;
    public final Selection selectedDevice = deviceSelector;
    public GamepadPanel gamepadPanel;
    public OptionHolder optionHolder;
    public LinearLayout deviceList;
    public View emptyView;
    /** Shows the test button again after a test. */
    public final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            gamepadPanel.testButton.setVisibility(View.VISIBLE);
            gamepadPanel.testProgress.setVisibility(View.GONE);
        }
    };

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            reloadDevices();
        }
    };

    /** Addresses whose firmware was asked for while connected, and the answer: whether the row offers an update. */
    public final HashSet<String> firmwareRequested = new HashSet<>();
    public final HashMap<String, Boolean> firmwareOffers = new HashMap<>();
    public final Dfu.UpdateListener firmwareListener = new Dfu.UpdateListener() {
        @Override
        public void onProgress(String address, float percent) {
        }

        @Override
        public void onNoFirmware(String address) {
            for (Device.DeviceState state : Device.getInstance().devices) {
                if (state.getAddress().equals(address) && activity != null) {
                    firmwareOffers.put(address, Dfu.getInstance().prepareFirmware(activity, state.revisionCode, address));
                    // the answer may come within reloadDevices, whose rows are still being added
                    handler.post(DeviceListPanel.this::reloadDevices);
                    break;
                }
            }
        }

        @Override
        public void onResult(String address, boolean updated) {
        }

        @Override
        public void onDfuFinished(String address, boolean successful) {
            firmwareOffers.remove(address);
            handler.post(DeviceListPanel.this::reloadDevices);
        }
    };

    /** The id of the selected device (-1: none). */
    public static final class Selection {
        public int id = -1;

        public int getIndex() {
            return id;
        }

        public int getSelectedDevice() {
            return id;
        }

        public int getSelectedIndex() {
            return id;
        }

        public int getDeviceIndex() {
            return id;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        context = activity;
        pcConnection = connection = PcConnection.getInstance();
        View root = inflater.inflate(R.layout.fragment_device_list, container, false);
        deviceList = root.findViewById(R.id.device_list);
        emptyView = root.findViewById(R.id.device_empty);
        gamepadPanel = new GamepadPanel(this, root);
        optionHolder = new OptionHolder(this, root.findViewById(R.id.device_options));
        SmartRefreshLayout refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshCallback(gamepadPanel));
        activity.registerReceiver(receiver, new IntentFilter("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED"));
        Dfu.getInstance().listeners.add(firmwareListener);
        reloadDevices();
        return root;
    }

    @Override
    public void onDestroyView() {
        activity.unregisterReceiver(receiver);
        Dfu.getInstance().listeners.remove(firmwareListener);
        handler.removeCallbacks(resetRunnable);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the location settings: pairing may go on
        if (requestCode == 106) {
            reloadDevices();
        }
    }

    public final String getFormattedString(int id, Object... args) {
        return activity.getString(id, args);
    }

    /** Rebuilds the device rows from the devices the input server reported. */
    public final void reloadDevices() {
        if (deviceList == null) {
            return;
        }
        deviceList.removeAllViews();
        Device device = Device.getInstance();
        if (device.findDevice(deviceSelector.id) == null) {
            deviceSelector.id = device.devices.isEmpty() ? -1 : device.devices.get(0).id;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final Device.DeviceState state : device.devices) {
            View row = inflater.inflate(R.layout.device_list_item, deviceList, false);
            ((TextView) row.findViewById(R.id.device_name)).setText(device.getTitle(state.id));
            ((TextView) row.findViewById(R.id.device_state)).setText(getString(
                    state.state == 2 ? R.string.device_state_connected : state.state == 1 ? R.string.device_state_connecting : R.string.device_state_disconnected));
            row.setSelected(state.id == deviceSelector.id);
            if (state.id == deviceSelector.id) {
                row.setOnLongClickListener(new FocusHideListener(new GamepadPanel.DismissFocusListener(gamepadPanel)));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceSelector.id = state.id;
                    reloadDevices();
                }
            });
            row.findViewById(R.id.device_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Class<?> screen = state.isMouse2() ? MouseSettingsActivity.class : state.isCooler2() ? CoolerSettingsActivity.class : null;
                    startActivity(screen != null ? new Intent(activity, screen)
                            .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", state.id) : new Intent(activity, SettingsActivity.class));
                }
            });
            row.findViewById(R.id.device_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, KeyMappingTestActivity.class).putExtra("com.ixvivel.game.util.device.extra.DEV_ID", state.id));
                }
            });
            final BluetoothDevice bluetoothDevice = remoteDevice(state.getAddress());
            View bond = row.findViewById(R.id.device_bond);
            bond.setVisibility(bluetoothDevice != null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE ? View.VISIBLE : View.GONE);
            bond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bond(bluetoothDevice);
                }
            });
            firmwareRow(row, state);
            deviceList.addView(row);
        }
        emptyView.setVisibility(device.devices.isEmpty() ? View.VISIBLE : View.GONE);
        optionHolder.refresh();
        gamepadPanel.refreshList();
    }

    /** Asks once per connection for the device's firmware; the row offers it once the answer came. */
    private void firmwareRow(View row, final Device.DeviceState state) {
        final String address = state.getAddress();
        Dfu dfu = Dfu.getInstance();
        if (state.state != 2) {
            firmwareRequested.remove(address);
            firmwareOffers.remove(address);
        } else if (firmwareRequested.add(address)) {
            dfu.requestUpdate(activity, state.name, state.nameKey, state.revisionCode, state.hardwareCode, address);
        } else if (!Boolean.TRUE.equals(firmwareOffers.get(address)) && dfu.revisions.containsKey(address)) {
            // a version typed in the firmware dialog (FocusHideListener) is offered as a fetched one
            firmwareOffers.put(address, dfu.prepareFirmware(activity, state.revisionCode, address));
        }
        View update = row.findViewById(R.id.device_firmware);
        update.setVisibility(Boolean.TRUE.equals(firmwareOffers.get(address)) ? View.VISIBLE : View.GONE);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, FirmwareUpdateActivity.class)
                        .putExtra("com.ixvivel.game.util.device.extra.DEV_ID", state.id)
                        .putExtra("update_now", Dfu.getInstance().isMandatory(address)));
            }
        });
    }

    public final void refreshList() {
        reloadDevices();
    }

    private BluetoothDevice remoteDevice(String address) {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !DeviceLabelFormatter.isValidAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address.toUpperCase());
    }

    /** Pairs the device; scanning for it needs the location service, which is asked for first. */
    public final void bond(BluetoothDevice bluetoothDevice) {
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (location != null && !location.isLocationEnabled()) {
            new AlertDialog.Builder(activity).setMessage(R.string.device_location_hint)
                    .setPositiveButton(android.R.string.ok, new LocationSettingsListener(this))
                    .setNegativeButton(android.R.string.cancel, null).show();
            return;
        }
        GameSettings settings = GameSettings.getInstance();
        if (settings.preferences.getBoolean("without_activate_mode_bond_remind", false)) {
            new AlertDialog.Builder(activity).setTitle(R.string.warning).setMessage(R.string.device_bond_remind)
                    .setPositiveButton(android.R.string.ok, new BondDeviceListener(this, settings, bluetoothDevice))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            new AlertDialog.Builder(activity).setMessage(R.string.device_bond)
                    .setPositiveButton(android.R.string.ok, new BondListener(this, bluetoothDevice))
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    /** The PC link's intensity controls, and the saved configs of the selected device. */
    public static final class GamepadPanel {
        public final DeviceListPanel panel;
        public final DeviceListPanel outer;
        public final DeviceListPanel deviceList;
        public final TextView intensityText;
        public final SeekBar intensityBar;
        public final View statusView;
        public final Button testButton;
        public final ProgressBar testProgress;
        public AlertDialog progressDialog;
        public Dialog pendingDialog;
        public final ConfigAdapter configAdapter;

        public GamepadPanel(final DeviceListPanel panel, View root) {
            this.panel = this.outer = this.deviceList = panel;
            intensityText = root.findViewById(R.id.intensity_value);
            intensityBar = root.findViewById(R.id.intensity_seekbar);
            statusView = root.findViewById(R.id.intensity_status);
            testButton = root.findViewById(R.id.intensity_test);
            testProgress = root.findViewById(R.id.intensity_test_progress);
            intensityText.setText(String.valueOf(panel.pcConnection.intensity));
            intensityBar.setProgress(panel.pcConnection.intensity);
            root.findViewById(R.id.intensity_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(panel.activity).setTitle(R.string.intensity_reset)
                            .setPositiveButton(R.string.intensity_reset_s, new ResetIntensityListener(GamepadPanel.this))
                            .setNegativeButton(android.R.string.cancel, null).show();
                }
            });
            GameSettings settings = GameSettings.getInstance();
            SwitchButton keepScreenOn = root.findViewById(R.id.keep_screen_on);
            keepScreenOn.setChecked(settings.isMouseKeepScreenOn());
            if (settings.isMouseKeepScreenOn()) {
                panel.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            keepScreenOn.setOnCheckedChangeListener(new KeepScreenOnListener(this, settings));
            RecyclerView configList = root.findViewById(R.id.config_list);
            configList.setLayoutManager(new LinearLayoutManager(panel.activity));
            configList.setAdapter(configAdapter = new ConfigAdapter(panel));
            testButton.setOnClickListener(new IntensityStepListener(this, 1));
            root.findViewById(R.id.intensity_adjust).setOnClickListener(new IntensityStepListener(this, 0));
            root.findViewById(R.id.intensity_up).setOnClickListener(new IntensityStepListener(this, 2));
            initIntensityForm(root);
        }

        public void refreshList() {
            configAdapter.refreshSelection();
            configAdapter.notifyDataSetChanged();
        }

        /** Source of the keyboard dismissal in a config-name dialog. */
        public static final class DismissFocusListener {
            public final GamepadPanel outer;

            public DismissFocusListener(GamepadPanel outer) {
                this.outer = outer;
            }
        }

        /**
         * Saves the keys and the CPI of the selected device's config in use as a new config of
         * that name (one of the same name is replaced), and binds the device to it.
         */
        public void saveAs(String name) {
            Device device = Device.getInstance();
            int id = outer.selectedIndex.getIndex();
            String configName = device.getConfigName(id);
            String address = device.getAddress(id);
            DbManager db = DbManager.getInstance();
            Pair<Integer, String> current = db.resolveConfig(configName, address, MOUSE);
            List<MouseConfig> keys = current != null ? db.loadKeyInfosByConfig(current.first) : new ArrayList<MouseConfig>();
            int resolution = current != null ? db.getMouseResolution(current.first) : 0;
            for (Pair<Integer, String> config : db.loadConfigsForGame(configName, MOUSE)) {
                if (config.second.equals(name)) {
                    db.deleteConfig(config.first, MOUSE);
                }
            }
            int configId = (int) db.insertConfig(configName, MOUSE, name, 0, "", null);
            MacroSlot slot = new MacroSlot();
            slot.label = MOUSE;
            slot.index = configId;
            for (MouseConfig key : keys) {
                slot.setMapping(key);
                db.insertConfigKey(slot);
            }
            db.setMouseResolution(configId, resolution);
            db.bindDevice(configId, configName, address, MOUSE);
            outer.activity.sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
            DialogHelper.makeSuccessToast(outer.activity, outer.getString(R.string.save_success), true).show();
            outer.refreshList();
        }

        /** The PC's intensity presets (pull to refresh fetches the shared ones). */
        public DetectorListener detector;

        /** The intensity steps down, is set on the PC, exported and shared; the presets are listed. */
        private void initIntensityForm(View root) {
            root.findViewById(R.id.intensity_down).setOnClickListener(new SettingsClickHandler(1, this));
            root.findViewById(R.id.intensity_submit).setOnClickListener(new IntensitySubmitListener(this, 0));
            root.findViewById(R.id.intensity_export).setOnClickListener(new IntensitySubmitListener(this, 1));
            root.findViewById(R.id.intensity_share).setOnClickListener(new SettingsClickHandler(0, this));
            RecyclerView list = root.findViewById(R.id.intensity_list);
            list.setLayoutManager(new LinearLayoutManager(panel.activity));
            list.setAdapter(detector = new DetectorListener(this, root.findViewById(R.id.intensity_empty)));
            SmartRefreshLayout refresh = root.findViewById(R.id.intensity_refresh);
            refresh.setOnRefreshListener(new RefreshListenerAdapter(WeaponDetectorClient.getInstance(), refresh, detector));
        }

        /**
         * The form that exports the PC's current intensity under a name: kept here, or uploaded
         * (shared: its code is then offered as text or QR code).
         */
        public void applyIntensity(boolean upload, boolean share) {
            View form = LayoutInflater.from(panel.activity).inflate(R.layout.mouse_dialog_macro_export, null);
            CheckBox figure = new CheckBox(panel.activity);
            figure.setText(R.string.export_figure);
            figure.setChecked(true);
            ((LinearLayout) form.findViewById(R.id.options)).addView(figure);
            ExportIntensityClickListener ok = new ExportIntensityClickListener(this, form.findViewById(R.id.edit_name), panel.activity,
                    form.findViewById(R.id.edit_author), form.findViewById(R.id.edit_desc), form.findViewById(R.id.checkbox_locked),
                    form.findViewById(R.id.edit_address), upload, share, figure);
            ok.oneTimeBox = form.findViewById(R.id.checkbox_onetime);
            new AlertDialog.Builder(panel.activity).setTitle(share ? R.string.intensity_share : upload ? R.string.intensity_upload : R.string.export_intensity)
                    .setView(form).setPositiveButton(android.R.string.ok, ok).setNegativeButton(android.R.string.cancel, null).show();
        }

        /** Warned when the PC's intensity is locked: outer is the export form that asked for it. */
        public abstract static class WarningListener {
            public ExportIntensityClickListener outer;
            public ExportIntensityClickListener exportListener;

            public WarningListener(ExportIntensityClickListener outer) {
                this.outer = this.exportListener = outer;
            }
        }
    }

    /** Pull to refresh: the configs are fetched again, then the devices reloaded. */
    public static final class RefreshCallback implements app.refresh.RefreshCallback {
        public final GamepadPanel outer;

        public RefreshCallback(GamepadPanel outer) {
            this.outer = outer;
        }

        @Override
        public void onRefresh(SmartRefreshLayout refreshLayout) {
            if (!GameConfig.getInstance().queryStatusAsync(outer.outer.activity, MOUSE, new RefreshFinishListener(this, refreshLayout))) {
                refreshLayout.finishRefresh();
            }
        }
    }

    /**
     * The configs of the selected device: the saved ones first (savedConfigs, also the header
     * rows), then the downloaded ones (configs, also items).
     */
    public static final class ConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final DeviceListPanel panel;
        public final DeviceListPanel outer;
        public ArrayList<Pair<Integer, String>> savedConfigs;
        public ArrayList<Pair<Integer, String>> headerList;
        public GameConfig.Config[] configs;
        public GameConfig.Config[] items;
        public Pair<Integer, String> selectedPair;

        public ConfigAdapter(DeviceListPanel panel) {
            this.panel = this.outer = panel;
        }

        public void refreshSelection() {
            int id = panel.deviceSelector.getSelectedIndex();
            Device device = Device.getInstance();
            if (device.findDevice(id) == null) {
                savedConfigs = headerList = null;
                configs = items = null;
                selectedPair = null;
                return;
            }
            String name = device.getConfigName(id);
            DbManager db = DbManager.getInstance();
            savedConfigs = headerList = db.loadConfigsForGame(name, MOUSE);
            configs = items = GameConfig.getInstance().findConfigs(MOUSE, name);
            selectedPair = db.resolveConfig(name, device.getAddress(id), MOUSE);
        }

        @Override
        public int getItemCount() {
            return (savedConfigs == null ? 0 : savedConfigs.size()) + (configs == null ? 0 : configs.length);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_config_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int saved = savedConfigs == null ? 0 : savedConfigs.size();
            TextView title = holder.itemView.findViewById(R.id.title);
            View apply = holder.itemView.findViewById(R.id.apply);
            if (position < saved) {
                Pair<Integer, String> pair = savedConfigs.get(position);
                title.setText(pair.second);
                holder.itemView.setSelected(selectedPair != null && selectedPair.first.equals(pair.first));
                apply.setVisibility(View.GONE);
            } else {
                title.setText(configs[position - saved].name);
                holder.itemView.setSelected(false);
                apply.setVisibility(View.VISIBLE);
                apply.setOnClickListener(new ImportConfirmClickListener(this, position));
            }
            holder.itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(panel.activity).setTitle(R.string.delete_config)
                            .setPositiveButton(R.string.delete_config, new DeleteConfigListener2(ConfigAdapter.this, position))
                            .setNegativeButton(android.R.string.cancel, null).show();
                }
            });
        }
    }

    /** The options of the selected device (its polling rate, by index), one checked; a tap writes it to the device. */
    public static final class OptionHolder {
        public final DeviceListPanel panel;
        public final LinearLayout view;
        public final ListAdapter adapter;

        public OptionHolder(DeviceListPanel panel, LinearLayout view) {
            this.panel = panel;
            this.view = view;
            this.adapter = new ListAdapter(this, 1);
        }

        public void refresh() {
            adapter.items.clear();
            Device device = Device.getInstance();
            Device.DeviceState state = device.findDevice(panel.deviceSelector.getSelectedDevice());
            Device.DeviceConfig config = state != null ? device.getConfig(state.name) : null;
            if (config != null && config.isMouse()) {
                int[] rates = config.getPollingRates();
                for (int i = 0; i < rates.length; i++) {
                    ListItem item = new ListItem();
                    item.value = i;
                    item.checked = rates[i] == state.mouseSettings.pollingRate;
                    adapter.items.add(item);
                }
            }
            adapter.notifyDataSetChanged();
        }

        public static final class ListItem {
            public boolean checked;
            public int value;
        }

        public static final class ListAdapter {
            public final OptionHolder holder;
            public final int kind;
            public final List<ListItem> items = new ArrayList<>();

            public ListAdapter(OptionHolder holder, int kind) {
                this.holder = holder;
                this.kind = kind;
            }

            public void notifyDataSetChanged() {
                Device device = Device.getInstance();
                Device.DeviceState state = device.findDevice(holder.panel.deviceSelector.getSelectedDevice());
                int[] labels = state != null && device.getConfig(state.name) != null ? device.getConfig(state.name).getPollingRates() : null;
                LinearLayout view = holder.view;
                view.removeAllViews();
                for (int i = 0; i < items.size(); i++) {
                    CheckedTextView row = (CheckedTextView) LayoutInflater.from(view.getContext())
                            .inflate(android.R.layout.simple_list_item_single_choice, view, false);
                    row.setText(labels != null ? labels[items.get(i).value] + " Hz" : String.valueOf(items.get(i).value));
                    row.setChecked(items.get(i).checked);
                    row.setOnClickListener(new ItemClickListener(this, i, InputClient.getInstance()));
                    view.addView(row);
                }
            }
        }
    }

    /**
     * A long press on the selected device's row asks for a firmware version to fetch for it
     * (FirmwareDialogListener kind 0); the row then offers that firmware.
     */
    public static final class FocusHideListener implements View.OnLongClickListener {
        public final GamepadPanel.DismissFocusListener outer;

        public FocusHideListener(GamepadPanel.DismissFocusListener outer) {
            this.outer = outer;
        }

        @Override
        public boolean onLongClick(View v) {
            DeviceListPanel panel = outer.outer.outer;
            View layout = LayoutInflater.from(panel.activity).inflate(R.layout.edittext, null);
            EditText input = layout.findViewById(R.id.editText);
            AlertDialog dialog = new AlertDialog.Builder(panel.activity)
                    .setTitle(R.string.device_firmware_upgrade_input)
                    .setPositiveButton(android.R.string.ok, new FirmwareDialogListener(0, this, input))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.setView(layout, 50, 25, 50, 0);
            dialog.show();
            layout.post(new FocusRunnable(this, InputClient.getInstance(), input, 0));
            return true;
        }
    }
}
