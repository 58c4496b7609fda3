/*
 * Shows the user's configs in two lists: remote entries from AccountManager, with download and
 * delete buttons, and local entries built from DbManager, with an upload button. A download goes
 * through ConfigDownloadTask, which saves the fetched text encrypted in a shared file and calls
 * importConfigFile. That method decrypts the file, writes intensity data or a new key config into
 * DbManager, then refreshes the local list. DeviceAddDialog lets the user pick a device for a key
 * config whose device type is unknown, and importConfigFile reads its pendingConfig. An account
 * status broadcast rebuilds the remote list.
 */
package com.ixvivel.game.about;

import com.google.gson.Gson;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.core.FileStorage;
import app.core.HttpHelper;
import app.core.ServerUrls;
import app.minenex.MacroSlot;
import app.minenex.DbManager;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.api.WeaponConfig;

import codec.QrCodeDecoder;

import app.config.dialogs.HideKeyboardListener;
import dialogs.UploadCallback;
import app.config.dialogs.UploadNameDialogListener;

import imageloader.IconLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import com.google.gson.stream.JsonReader;

/**
 * 我的私有的配置。
 */
public class MyPrivateActivity extends BaseActivity {
    /**
     * Index of the one config taken from each downloaded JSON array.
     */
    public static final int ZERO_INDEX;

    static {
        ZERO_INDEX = 0;
    }

    /**
     * Overlay inside the activity layout, not a separate window, for choosing the device a
     * downloaded key config is saved under. It must be created after setContentView, because its
     * field initializers and constructor look up views in the activity layout.
     */
    public final class DeviceAddDialog {

        /**
         * One picker tile: the internal device name used for lookup, the name shown to the user,
         * and the icon.
         */
        public final class DeviceItem {
            public String deviceName = null;
            public String displayName = null;
            public Drawable icon = null;
        }

        /**
         * Grid adapter over the outer devices list; tapping a tile sets the pending config's
         * device and asks to confirm the download.
         */
        public final class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            public final class DeviceViewHolder extends RecyclerView.ViewHolder {

                public LinearLayout itemLayout;
                public ImageView iconView;
                public TextView titleView;

                public DeviceViewHolder(View itemView) {
                    super(itemView);
                    itemLayout = itemView.findViewById(R.id.list_item);
                    iconView = itemView.findViewById(R.id.icon);
                    titleView = itemView.findViewById(R.id.title);
                }
            }

            public final LayoutInflater inflater;

            public DeviceListAdapter(Context context) {
                this.inflater = LayoutInflater.from(context);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflated with no parent, so the root layout parameters from the item XML are not
                // applied.
                View itemView = inflater.inflate(R.layout.device_add_list_item, null);
                return new DeviceViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                DeviceViewHolder deviceHolder = (DeviceViewHolder)holder;

                // The devices list is filled only in the DeviceAddDialog constructor, so positions
                // index into that fixed list.
                final DeviceItem item = devices.get(position);
                deviceHolder.iconView.setImageDrawable(item.icon);
                deviceHolder.titleView.setText(item.displayName);
                deviceHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The device is looked up by its internal name, and the overlay is hidden
                        // at once with no animation, unlike hideDialog.
                        final Device.DeviceConfig dc = Device.getInstance().getConfig(item.deviceName);
                        dialogLayout.setVisibility(View.GONE);
                        // Writes to the copy stored by setPendingConfig, not to the row's entry;
                        // importConfigFile later prefers this name over the one in the file.
                        pendingConfig.deviceName = dc.getName();
                        // The positive handler below repeats DownloadConfirmListener's steps. It
                        // reads pendingConfig when the button is pressed, not when this dialog is
                        // built.
                        new AlertDialog.Builder(MyPrivateActivity.this).setTitle(pendingConfig.type.equals("i") ? R.string.my_private_configs_remote_download_override_confirm : R.string.my_private_configs_remote_download_confirm)
                                .setPositiveButton(R.string.my_private_configs_remote_download, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        File file = FileStorage.getInstance().sharedFile(pendingConfig.type, pendingConfig.key);
                                        if (file.exists()) {
                                            importConfigFile(getActivity(), pendingConfig.type, file);
                                            return;
                                        }
                                        File dir = file.getParentFile();
                                        if (dir == null) {
                                            return;
                                        }
                                        if (!dir.exists() && !dir.mkdirs()) {
                                            return;
                                        }
                                        if (!getActivity().downloading) {
                                            // Only key configs are fetched here; an intensity
                                            // entry whose file is missing starts no download.
                                            if (pendingConfig.type.equals("c")) {
                                                final InputClient ic = InputClient.getInstance();
                                                new ConfigDownloadTask(getActivity(), pendingConfig.type, pendingConfig.key).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerUrls.configUrl(getActivity(), null, ic.screenWidth, ic.screenHeight, null, true, pendingConfig.key, false, false));
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null).create().show();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return devices.size();
            }
        }

        /**
         * Picker items; filled only in the constructor, so later notifyDataSetChanged calls bind
         * these same items again.
         */
        public final ArrayList<DeviceItem> devices = new ArrayList<>();
        public final DeviceListAdapter deviceAdapter;
        public final RecyclerView deviceList;
        /**
         * Copy of the remote entry that is waiting for a device choice, or null when no picker
         * flow is active; importConfigFile reads its deviceName.
         */
        public AccountManager.ConfigEntry pendingConfig = null;
        /**
         * Resolved from the activity layout when the dialog object is constructed.
         */
        public final RelativeLayout dialogLayout = findViewById(R.id.rl_device_add);
        public final TextView titleView = findViewById(R.id.device_add_title);

        public DeviceAddDialog() {
            ImageView closeButton = findViewById(R.id.device_add_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                }
            });
            findViewById(R.id.bg_device_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                }
            });
            // Setting any click listener makes the panel clickable, so its taps are consumed there
            // and do nothing.
            findViewById(R.id.dlg_device_add).setOnClickListener(new DeviceAddNoOpListener());
            deviceAdapter = new DeviceListAdapter(MyPrivateActivity.this);
            deviceList = findViewById(R.id.device_list);
            deviceList.setAdapter(deviceAdapter);
            devices.clear();
            final InputClient ic = InputClient.getInstance();
            final Device device = Device.getInstance();
            for (Device.DeviceConfig config : device.configs) {
                DeviceItem item = new DeviceItem();
                item.deviceName = config.getName();
                item.displayName = config.getDisplayMame();
                item.icon = new BitmapDrawable(getResources(), config.getIconBitmap(MyPrivateActivity.this));
                // A device is listed when the input client is in activate mode or the device
                // supports use without activation.
                if (ic.isActivateMode() || config.isWithoutActivateSupported()) {
                    devices.add(item);
                }
            }
            // Columns are 3 in portrait, 6 in landscape and 3 for any other orientation, then
            // capped at the device count; 4 devices in landscape give min(4, 6) = 4 columns.
            int orientation = getResources().getConfiguration().orientation;
            int columns = 3;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columns = 3;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = 6;
            }
            columns = Math.min(devices.size(), columns);
            GridLayoutManager layoutManager = new GridLayoutManager(deviceList.getContext(), columns);
            deviceList.setLayoutManager(layoutManager);
        }

        public void hideDialog() {
            // isShown is false when the overlay or any ancestor is not visible, so hiding an
            // overlay that is already closed does nothing.
            if (!dialogLayout.isShown()) {
                return;
            }

            AnimatorSet animatorSet = new AnimatorSet();

            // Reverses the opening animation, both parts over 250 ms: the background fades out
            // while the panel slides down by one dialog height.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(dialogLayout.findViewById(R.id.bg_device_add), "alpha", 1.0f, 0.0f).setDuration(250),
                    ObjectAnimator.ofFloat(dialogLayout.findViewById(R.id.dlg_device_add), "translationY", 0.0f, getResources().getDimensionPixelSize(R.dimen.device_add_dlg_height)).setDuration(250)
            );

            animatorSet.setInterpolator(new DecelerateInterpolator());
            //动画终了隐藏
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {}

                @Override
                public void onAnimationRepeat(Animator arg0) {}

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // The overlay is set to GONE only after the slide ends, so it stays visible
                    // while the animation runs.
                    dialogLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {}
            });
            animatorSet.start();
        }

        /**
         * Stores a field-by-field copy of the entry, or null to clear it. Later edits such as the
         * chosen deviceName change only the copy, and the entry in the remote adapter stays as it
         * was.
         */
        public void setPendingConfig(AccountManager.ConfigEntry config) {
            AccountManager.ConfigEntry entry = null;
            if (config != null) {
                entry = new AccountManager.ConfigEntry(config.packageName, config.appName, config.deviceName, config.type, config.name, config.icon, config.author, config.description, config.key, config.time, config.oneTime, config.downloaded, config.locked, config.boundAddress, config.shared);
            }
            pendingConfig = entry;
        }

        /**
         * Gives the nested listeners a typed reference to the outer activity.
         */
        final MyPrivateActivity getActivity() {
            return MyPrivateActivity.this;
        }
    }

    /**
     * Fetches one config text with HttpHelper.get, stores it encrypted in the shared file for its
     * type and key, and then imports that file. The activity is marked as downloading from
     * construction until onPostExecute, and a progress dialog that an outside touch cannot dismiss
     * is shown in the meantime.
     */
    public static final class ConfigDownloadTask extends AsyncTask<String, Void, String> {
        public final MyPrivateActivity activity;
        public final String configType;
        public final String configName;
        public final AlertDialog progressDialog;

        public ConfigDownloadTask(MyPrivateActivity activity, String configType, String configName) {
            this.activity = activity;
            this.configType = configType;
            this.configName = configName;
            // Set in the constructor, before execute is called, so any check of downloading made
            // right after the task is created already sees true.
            activity.downloading = true;
            this.progressDialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
            progressDialog.setView(dialogView, 0, 0, 0, 0);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public final void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public final String doInBackground(String... urls) {
            // Only the first URL is used; every caller passes exactly one.
            return HttpHelper.get(urls[0], null);
        }

        @Override
        public final void onPostExecute(String s) {
            // Runs on the main thread. Dismissing the dialog and clearing the flag first means an
            // empty or failed download still allows later taps.
            progressDialog.dismiss();
            activity.downloading = false;
            // A null or empty response writes nothing, but a file that already exists is still
            // imported below.
            if (!TextUtils.isEmpty(s)) {
                OutputStream os = null;
                boolean written = false;
                try {
                    File configFile = FileStorage.getInstance().sharedFile(configType, configName);
                    os = new FileOutputStream(configFile);
                    // The file holds the encrypted text, which importConfigFile decrypts with the
                    // same key instance.
                    os.write(QrCodeDecoder.getKeyInstance().encrypt(s).getBytes());
                    os.flush();
                    written = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) {
                            os.flush();
                            os.close();
                        }
                    } catch (IOException e) {
                        // A failed close counts as a failed write, so the file is deleted as well.
                        written = false;
                        e.printStackTrace();
                    }
                    // An incomplete file is removed so a later tap downloads it again.
                    if (!written) {
                        FileStorage.getInstance().sharedFile(configType, configName).delete();
                    }
                }
            }
            // The file is imported whenever it exists after the write step, whether it was written
            // now or earlier.
            File file = FileStorage.getInstance().sharedFile(configType, configName);
            if (file.exists()) {
                importConfigFile(activity, configType, file);
            }
        }
    }

    /**
     * Decrypts the file, parses it as a JSON array and applies the first element. For "i", weapon
     * intensity goes to WeaponDetectorClient and is saved. For "c", the key mappings become a new
     * config in DbManager. Other types are ignored. Exceptions are printed and swallowed.
     */
    public static void importConfigFile(MyPrivateActivity activity, String type, File file) {
        if (type.equals("i")) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                // The buffer is sized from available(), and the string is built only from the byte
                // count that read returned.
                byte[] buffer = new byte[is.available()];
                int len = is.read(buffer);
                String configEncrypt = new String(buffer, 0, len, StandardCharsets.UTF_8);
                String configStr = QrCodeDecoder.getKeyInstance().decrypt(configEncrypt);
                JsonReader jsonReader = new JsonReader(new StringReader(configStr));
                // Lenient mode lets Gson accept input that strict JSON parsing would reject.
                jsonReader.setLenient(true);
                WeaponDetectorClient.Intensity[] configs = new Gson().fromJson(jsonReader, WeaponDetectorClient.Intensity[].class);
                // A null or empty array deletes the file, so the next tap downloads it again
                // instead of importing it again.
                if (configs == null || configs.length <= 0) {
                    file.delete();
                } else {
                    final WeaponDetectorClient.Intensity config = configs[ZERO_INDEX];
                    if (config != null && config.data != null) {
                        DbManager mdb = DbManager.getInstance();
                        // The game and its app label are registered in DbManager the first time an
                        // intensity config for it is imported.
                        if (!mdb.isGameRegistered(config.packageName)) {
                            mdb.insertGame(config.packageName);
                            mdb.insertGameAppInfo(config.packageName, AppUtils.getAppLabel(activity, config.packageName));
                        }
                        final WeaponDetectorClient weaponDetector = WeaponDetectorClient.getInstance();
                        // When the detector holds another game, that game's weapon config is
                        // loaded first, so the intensity is applied to the right game.
                        if (!config.packageName.equals(weaponDetector.gameName)) {
                            weaponDetector.loadWeaponConfig(config.packageName, false, false);
                        }
                        boolean canApply = true;
                        // A locked config with a bound address is applied only if that device is
                        // known, connected and not unbound; otherwise a warning dialog is shown
                        // and nothing is saved.
                        if (config.locked == 1 && !TextUtils.isEmpty(config.boundAddress)) {
                            final Device device = Device.getInstance();
                            Device.DeviceState ds = device.findDeviceByAddress(config.boundAddress);
                            if (ds == null || !device.isConnected(ds.id) || ds.unbound) {
                                canApply = false;
                                new AlertDialog.Builder(activity).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(android.R.string.cancel, null).show();
                            }
                        }
                        if (canApply) {
                            // The intensity is applied, then saved, and the local list is rebuilt
                            // so the game's intensity row reflects the new data.
                            weaponDetector.applyIntensityData(config.data, null, true, true, true, 1.0f, config.locked == 1, config.boundAddress, config.expiry);
                            weaponDetector.saveConfig();
                            activity.refreshLocalList();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equals("c")) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                byte[] buffer = new byte[is.available()];
                int len = is.read(buffer);
                String configEncrypt = new String(buffer, 0, len, StandardCharsets.UTF_8);
                String configStr = QrCodeDecoder.getKeyInstance().decrypt(configEncrypt);
                JsonReader jsonReader = new JsonReader(new StringReader(configStr));
                jsonReader.setLenient(true);
                GameConfig.Config[] configs = new Gson().fromJson(jsonReader, GameConfig.Config[].class);
                // Same empty-array rule as for intensity; the return still runs the finally block,
                // which closes the stream.
                if (configs == null || configs.length <= 0) {
                    file.delete();
                    return;
                }
                final GameConfig.Config config = configs[ZERO_INDEX];
                boolean canApply = true;
                if (config.locked == 1 && !TextUtils.isEmpty(config.boundAddress)) {
                    final Device device = Device.getInstance();
                    Device.DeviceState ds = device.findDeviceByAddress(config.boundAddress);
                    if (ds == null || !device.isConnected(ds.id) || ds.unbound) {
                        canApply = false;
                        new AlertDialog.Builder(activity).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(android.R.string.cancel, null).show();
                    }
                }
                if (canApply) {
                    // The text is parsed a second time with org.json so that config.data holds the
                    // first element as a raw JSON string, which parseKeyList then reads.
                    JSONArray configs2 = new JSONArray(configStr);
                    config.data = configs2.getJSONObject(0).toString();
                    ArrayList<MouseConfig> keyEntries = GameConfig.parseKeyList(config.data);
                    // A null key list stops the import before any game, config or key row is
                    // inserted.
                    if (keyEntries == null) {
                        return;
                    }
                    DbManager mdb = DbManager.getInstance();
                    String packageName = config.packageName;
                    if (!mdb.isGameRegistered(packageName)) {
                        mdb.insertGame(packageName);
                        // gameappinfo holds games only: a mouse config's package is none
                        if (!"MOUSE_GAME_PACKAGE_NAME".equals(packageName)) {
                            mdb.insertGameAppInfo(packageName, AppUtils.getAppLabel(activity, packageName));
                        }
                    }
                    String dName = config.deviceName;
                    // A device chosen in DeviceAddDialog overrides the device named in the file.
                    // The pending config is not cleared here, so it stays in effect until the next
                    // tap on a remote item replaces it.
                    if (activity.deviceAddDialog.pendingConfig != null) {
                        dName = activity.deviceAddDialog.pendingConfig.deviceName;
                    }
                    // The new config row's id becomes the slot index, so each key inserted below
                    // is stored under this config.
                    long configId = mdb.insertConfig(dName, packageName, config.name, config.locked, config.boundAddress, config.icon);
                    MacroSlot slot = new MacroSlot();
                    slot.label = packageName;
                    slot.index = (int) configId;
                    final WeaponDetectorClient wdc = WeaponDetectorClient.getInstance();
                    boolean isCurrentGame = packageName.equals(wdc.gameName);
                    boolean hasPhone = wdc.hasPhoneInfo();
                    for (MouseConfig keyEntry : keyEntries) {
                        // A repeating key keeps the selected index from the first stored key with
                        // the same label for this game.
                        if (keyEntry.isRepeating()) {
                            ArrayList<MouseConfig> infos = mdb.loadKeyInfos(packageName, keyEntry.label);
                            if (!infos.isEmpty()) {
                                keyEntry.selectedIndex = infos.get(0).selectedIndex;
                            }
                        }
                        // A key with state 1 is switched to state 0 when the config is for the
                        // detector's current game and no phone info is present.
                        if (keyEntry.state == 1 && isCurrentGame && !hasPhone) {
                            keyEntry.state = 0;
                        }
                        // One slot object is reused for all keys; each setMapping followed by
                        // insertConfigKey writes one key row.
                        slot.setMapping(keyEntry);

                        mdb.insertConfigKey(slot);
                    }
                    activity.refreshLocalList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adapter used by both lists. Mode 0 shows local rows with an upload button; any other mode
     * shows remote rows with upload time, delete and download. It keeps its own list of entries,
     * which the refresh methods clear and refill.
     */
    public final class ConfigListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final class ConfigViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView appNameView;
            public TextView nameView;
            public TextView deleteView;
            public TextView transferView;
            public TextView typeView;
            public TextView uploadTimeView;

            public ConfigViewHolder(View itemView) {
                super(itemView);
                itemView.findViewById(R.id.list_item);
                iconView = itemView.findViewById(R.id.icon);
                typeView = itemView.findViewById(R.id.type);
                appNameView = itemView.findViewById(R.id.appName);
                nameView = itemView.findViewById(R.id.name);
                uploadTimeView = itemView.findViewById(R.id.uploadTime);
                deleteView = itemView.findViewById(R.id.delete);
                transferView = itemView.findViewById(R.id.transfer);
            }
        }

        public final MyPrivateActivity activity = MyPrivateActivity.this;
        public final int mode; // 0 local 1 remote
        public final LayoutInflater inflater;
        public final ArrayList<AccountManager.ConfigEntry> configs;

        public ConfigListAdapter(Context context, int mode, ArrayList<AccountManager.ConfigEntry> configs) {
            this.inflater = LayoutInflater.from(context);
            this.mode = mode;
            // The list is copied so that refreshRemoteList can clear the adapter's list without
            // clearing AccountManager.configs, which it then copies back in.
            this.configs = new ArrayList<AccountManager.ConfigEntry>(configs);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached to it, so the row keeps the layout
            // parameters from its XML.
            View itemView = inflater.inflate(R.layout.my_private_config_list_item, parent, false);
            return new ConfigListAdapter.ConfigViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ConfigViewHolder configHolder = (ConfigViewHolder)holder;
            final AccountManager.ConfigEntry config = this.configs.get(position);
            final Device device = Device.getInstance();
            // With no device name the icon is cleared. An entry whose device is unknown locally
            // and that has an icon URL loads the icon from that URL; every other entry shows the
            // local device icon.
            if (TextUtils.isEmpty(config.deviceName)) {
                // Resource 0 clears the image, so a recycled holder does not keep another row's
                // icon.
                configHolder.iconView.setImageResource(0);
            } else{
                if (device.getConfig(config.deviceName) == null && !TextUtils.isEmpty(config.icon)) {
                    IconLoader.getInstance().load(config.icon, configHolder.iconView);
                } else {
                    configHolder.iconView.setImageBitmap(device.getConfigIcon(config.deviceName));
                }
            }
            if (config.type.equals("c")) {
                configHolder.typeView.setText(R.string.my_configs_type_keys);
            } else if (config.type.equals("i")) {
                configHolder.typeView.setText(R.string.my_configs_type_intensity);
            }
            configHolder.appNameView.setText(config.appName);
            // A lock mark is placed before the name for a locked entry, and another for an entry
            // with a bound address.
            configHolder.nameView.setText((config.locked == 1 ? "🔒" : "") + (TextUtils.isEmpty(config.boundAddress) ? "" : "🔒") + config.name);
            if (mode == 0) {
                configHolder.uploadTimeView.setVisibility(View.GONE);
                configHolder.deleteView.setVisibility(View.GONE);
                configHolder.transferView.setText(R.string.my_private_configs_local_upload);
                // A new listener is made on each bind, holding this row's entry.
                configHolder.transferView.setOnClickListener(new UploadClickListener(this, config));
            } else {
                configHolder.uploadTimeView.setVisibility(View.VISIBLE);
                // time is in seconds, so it is multiplied by 1000; for example 1000 becomes
                // 1,000,000 ms. The date pattern is fixed in year, month, day order.
                configHolder.uploadTimeView.setText(getString(R.string.my_private_configs_remote_upload_time, new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.US).format(new Date(config.time * 1000L))));
                configHolder.deleteView.setVisibility(View.VISIBLE);
                configHolder.deleteView.setOnClickListener(new DeleteClickListener(this, config));
                configHolder.transferView.setText(R.string.my_private_configs_remote_download);
                configHolder.transferView.setOnClickListener(new ConfigItemClickListener(this, config));
            }
        }

        @Override
        public int getItemCount() {
            return configs.size();
        }
    }

    /**
     * Created last in onCreate, once the layout exists.
     */
    public DeviceAddDialog deviceAddDialog;

    public RecyclerView remoteList;
    public RecyclerView localList;
    public ConfigListAdapter remoteConfigAdapter;
    public ConfigListAdapter localConfigAdapter;

    public AlertDialog progressDialog;

    /**
     * True while a ConfigDownloadTask is running; the download handlers start no second task while
     * it is set.
     */
    public boolean downloading = false;

    /**
     * Rebuilds the remote list on the account status action and ignores any other action. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    public final BroadcastReceiver statusReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (null == action){
                return;
            }
            switch (action){
                case "com.ixvivel.game.util.account.action.STATUS_CHANGED":
                    refreshRemoteList(MyPrivateActivity.this);
                    break;
            }
        }
    };

    /**
     * Builds the local rows in three passes: key configs for each registered game and device type,
     * key configs stored under the mouse package for mouse devices, and one intensity row for each
     * game whose weapon config has at least one accessory intensity of 0 or more.
     */
    public final ArrayList<AccountManager.ConfigEntry> loadLocalConfigs() {
        ArrayList<AccountManager.ConfigEntry> localConfigs = new ArrayList<>();
        DbManager mdb = DbManager.getInstance();
        // Each registered package is paired with every known device type, so the database is
        // queried packages × device types times.
        java.util.ArrayList<String> packages = mdb.getPackageNames();
        for (String pkg : packages) {
            final String appName = AppUtils.getAppLabel(this, pkg);
            Device.DeviceConfig[] configs = Device.getInstance().configs;
            for (Device.DeviceConfig config : configs) {
                java.util.ArrayList<Pair<Integer, String>> configNames = mdb.loadConfigsForGame(config.getName(), pkg);
                for (Pair<Integer, String> configName : configNames) {
                    // Key rows carry the database config id as their key; handleConfigClick parses
                    // it back with Integer.parseInt.
                    localConfigs.add(new AccountManager.ConfigEntry(pkg, appName, config.getName(), "c", configName.second, "", "", "", String.valueOf(configName.first), 0, 0, 0, mdb.getConfigLocked(configName.first), mdb.getBoundAddress(configName.first), false));
                }
            }
        }
        Device.DeviceConfig[] configs = Device.getInstance().configs;
        for (Device.DeviceConfig config : configs) {
            if (!config.isMouse()) {
                continue;
            }
            java.util.ArrayList<Pair<Integer, String>> configNames = mdb.loadConfigsForGame(config.getName(), "MOUSE_GAME_PACKAGE_NAME");
            for (Pair<Integer, String> configName : configNames) {
                localConfigs.add(new AccountManager.ConfigEntry("MOUSE_GAME_PACKAGE_NAME", config.getDisplayMame(), config.getName(), "c", configName.second, "", "", "", String.valueOf(configName.first), 0, 0, 0, mdb.getConfigLocked(configName.first), mdb.getBoundAddress(configName.first), false));
            }
        }
        for (String pkg : mdb.getPackageNames()) {
            final String appName = AppUtils.getAppLabel(this, pkg);
            String json = mdb.getWeaponConfig(pkg);
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            boolean hasIntensity = false;
            try {
                JsonReader jsonReader = new JsonReader(new StringReader(json));
                jsonReader.setLenient(true);
                WeaponConfig config = new Gson().fromJson(jsonReader, WeaponConfig.class);
                for (WeaponConfig.WeaponInfo weapon : config.weapons) {
                    if (weapon.accessoryIntensity == null) {
                        continue;
                    }
                    // Each accessory dimension is indexed up to its list length inclusive, so
                    // every loop runs to length + 1; for example 2 sights give j = 0, 1, 2.
                    for (int i = 0; !hasIntensity && i < config.sensitivities.length + 1; ++ i) {
                        for (int j = 0; !hasIntensity && j < config.sights.length + 1; ++ j) {
                            for (int k = 0; !hasIntensity && k < config.butts.length + 1; ++ k) {
                                for (int m = 0; !hasIntensity && m < config.grips.length + 1; ++ m) {
                                    for (int n = 0; n < config.muzzles.length + 1; ++ n) {
                                        // A value of 0 or more counts as set. The !hasIntensity
                                        // conditions and the breaks end every loop at the first
                                        // set value.
                                        if (weapon.accessoryIntensity[i][j][k][m][n] >= 0) {
                                            hasIntensity = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (hasIntensity) {
                        break;
                    }
                }
                if (hasIntensity) {
                    final WeaponConfig fconfig = config;
                    // The intensity row has an empty key, and its locked flag is converted from
                    // the boolean in WeaponConfig to 1 or 0.
                    AccountManager.ConfigEntry weaponConfig = new AccountManager.ConfigEntry(pkg, appName, "", "i", getString(R.string.float_fps_assist_shoot_count), "", "", "", "", 0, 0, 0, fconfig.locked ? 1 : 0, fconfig.boundAddress, false);
                    weaponConfig.weaponConfig = config;
                    localConfigs.add(weaponConfig);
                }
            } catch (Exception e) {
                // A parse failure skips only this package's intensity row.
                AppUtils.logException("parse user weapons config failed", e);
            }
        }
        return localConfigs;
    }

    /**
     * Static so that handlers holding only the activity can call it. It copies
     * AccountManager.configs into the adapter and shows either the list or the empty view.
     */
    public static void refreshRemoteList(MyPrivateActivity activity) {
        AccountManager am = AccountManager.getInstance();
        ArrayList<AccountManager.ConfigEntry> configEntries = am.configs;
        activity.remoteConfigAdapter.configs.clear();
        activity.remoteConfigAdapter.configs.addAll(configEntries);
        activity.remoteConfigAdapter.notifyDataSetChanged();
        if (activity.remoteConfigAdapter.getItemCount() == 0) {
            activity.remoteList.setVisibility(View.GONE);
            activity.findViewById(R.id.remote_empty).setVisibility(View.VISIBLE);
        } else {
            activity.remoteList.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.remote_empty).setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the local rows from the database and shows either the list or the empty view;
     * importConfigFile calls it after a successful import.
     */
    public final void refreshLocalList() {
        ArrayList<AccountManager.ConfigEntry> localConfigs = loadLocalConfigs();
        localConfigAdapter.configs.clear();
        localConfigAdapter.configs.addAll(localConfigs);
        localConfigAdapter.notifyDataSetChanged();
        if (localConfigAdapter.getItemCount() == 0) {
            localList.setVisibility(View.GONE);
            findViewById(R.id.local_empty).setVisibility(View.VISIBLE);
        } else {
            localList.setVisibility(View.VISIBLE);
            findViewById(R.id.local_empty).setVisibility(View.GONE);
        }
    }

    /**
     * Starts the upload of a local entry; text is the value to bind, either a device's display
     * name or the entry's stored bound address. A key config loads its keys by the numeric id in
     * entry.key and saves them through GameConfig with an UploadCallback, showing the progress
     * dialog; if no keys are found, nothing is uploaded. An intensity config first asks for a name
     * in an edit dialog handled by UploadNameDialogListener.
     */
    public static void handleConfigClick(MyPrivateActivity activity, AccountManager.ConfigEntry entry, String text) {
        if (entry.type.equals("c")) {
            DbManager mdb = DbManager.getInstance();
            int key = Integer.parseInt(entry.key);
            ArrayList<MouseConfig> keys = mdb.loadKeyInfosByConfig(key);
            if (!keys.isEmpty()) {
                activity.progressDialog.show();
                GameConfig.getInstance().saveConfig(activity, entry.packageName, keys, entry.name, "", "", text, entry.deviceName, true, true, false, entry.locked == 1, true, new UploadCallback(activity, entry));
            }
        } else if (entry.type.equals("i")) {
            View editTextView = LayoutInflater.from(activity).inflate(R.layout.edittext, null);
            final EditText et = (EditText) editTextView.findViewById(R.id.editText);
            AlertDialog dlg = new AlertDialog.Builder(activity)
                    .setTitle(R.string.my_private_configs_local_upload_rename)
                    .setPositiveButton(android.R.string.ok, new UploadNameDialogListener(activity, et, entry, text))
                    .setNegativeButton(android.R.string.cancel, new HideKeyboardListener(activity, et))
                    .setCancelable(false)
                    .create();
            // The view with padding is set only when the dialog has a window.
            if (dlg.getWindow() != null) {
                dlg.setView(editTextView, 50, 25, 50, 0);
            }
            // The current name is filled in and selected, so typing replaces it.
            et.setText(entry.name);
            et.selectAll();
            et.setTextColor(activity.getResources().getColor(R.color.colorTextPrimary));
            et.requestFocus();
            dlg.show();
        }
    }

    /**
     * Order matters: the layout comes first, then both lists, the receiver and the progress
     * dialog, and DeviceAddDialog last, because its fields look up views in the layout.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_my_private_configs);
        enableBackNavigation();
        setTitle(R.string.my_configs);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        remoteConfigAdapter = new ConfigListAdapter(this, 1, AccountManager.getInstance().configs);
        remoteList = findViewById(R.id.remote_list);
        // Orientation 1 is LinearLayoutManager.VERTICAL.
        LinearLayoutManager llm = new LinearLayoutManager(this, 1, false);
        remoteList.setLayoutManager(llm);
        remoteList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        remoteList.setAdapter(remoteConfigAdapter);
        // An empty remote list is hidden and the empty view is shown instead.
        if (remoteConfigAdapter.getItemCount() == 0) {
            remoteList.setVisibility(View.GONE);
            findViewById(R.id.remote_empty).setVisibility(View.VISIBLE);
        }
        localConfigAdapter = new ConfigListAdapter(this, 0, loadLocalConfigs());
        localList = findViewById(R.id.local_list);
        llm = new LinearLayoutManager(this, 1, false);
        localList.setLayoutManager(llm);
        localList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        localList.setAdapter(localConfigAdapter);
        if (localConfigAdapter.getItemCount() == 0) {
            localList.setVisibility(View.GONE);
            findViewById(R.id.local_empty).setVisibility(View.VISIBLE);
        }

        IntentFilter intent = new IntentFilter();
        intent.addAction("com.ixvivel.game.util.account.action.STATUS_CHANGED");
        // Registered here and unregistered in onDestroy, so updates are received for the
        // activity's whole lifetime, including while it is paused.
        registerReceiver(statusReceiver, intent);

        // Progress dialog that handleConfigClick shows during key config uploads.
        progressDialog = new AlertDialog.Builder(this, R.style.CustomProgressDialog).create();
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog_view_white, null);
        progressDialog.setView(dialogView, 0, 0, 0, 0);
        progressDialog.setCanceledOnTouchOutside(false);

        deviceAddDialog = new DeviceAddDialog();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }
}
