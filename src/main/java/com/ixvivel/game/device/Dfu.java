/*
 * Finds, fetches, downloads and installs firmware updates for connected devices, and reports
 * progress to registered listeners and by broadcast. Revision lookups go through a queue so that
 * only one server fetch runs at a time: requestUpdate starts or queues a fetch, and
 * FetchRevisionTask stores the result in revisions and then starts the next queued request.
 * prepareFirmware decides whether an update applies and can swap in a local or bundled zip.
 * startDownload fetches the file, startUpgrade sends it to the device by one of three routes, and
 * finishUpgrade clears the shared state whichever route ends the upgrade.
 */
package com.ixvivel.game.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import app.core.FileStorage;
import app.core.HttpHelper;
import app.core.ServerUrls;
import ui.DialogHelper;
import text.StringUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public final class Dfu {
    /**
     * Set lazily by getInstance, so every caller of getInstance shares this one object and its
     * maps and address fields.
     */
    public static Dfu instance;

    /**
     * Callbacks go to every registered listener in list order; onProgress gets a percentage from 0
     * to 100 as a float.
     */
    public interface UpdateListener {
        void onProgress(String address, float percent);

        void onNoFirmware(String address);

        void onResult(String address, boolean updated);

        void onDfuFinished(String address, boolean successful);
    }

    /**
     * Filled by Gson from the server's JSON, where the "log" key maps to desc, or built by hand
     * for a zip already on disk with localDfu set.
     */
    public static class RevisionInfo {
        @SerializedName("log")
        public String desc;
        public int code;    // locally downloaded file use Integer.MAX_VALUE
        public String md5;
        public String name;
        public long time;
        public long length;
        public String url;
        public String devName;
        public int mandatory;
        /**
         * When non-null, getFile returns this file, and isAvailable and isDownloaded report true
         * without asking the download task.
         */
        public File localDfu = null;
        /**
         * Cached so that every status query and enqueue for this revision refers to the same task
         * object.
         */
        public DownloadTask downloadTask = null;

        /**
         * Built on first call and reused. Progress callbacks arrive at most every 100 ms over a
         * single connection, and a file that is already complete counts as done instead of being
         * fetched again.
         */
        public DownloadTask getDownloadTask() {
            if (downloadTask == null) {
                downloadTask = new DownloadTask.Builder(url, getParentFile())
                        .setFilename(getFileName())
                        .setMinIntervalMillisCallbackProcess(100)
                        .setPassIfAlreadyCompleted(true)
                        .setConnectionCount(1).build();
            }
            return downloadTask;
        }

        /**
         * For a server revision this resolves getFileName under the same base directory that
         * getDownloadTask saves into, so the two always agree.
         */
        public File getFile() {
            return localDfu != null ? localDfu
                    : FileStorage.getInstance().baseDir(getFileName());
        }

        /**
         * Example: devName "pad" and name "3" give "pad.v3.zip".
         */
        public String getFileName() {
            return devName + ".v" + name + ".zip";
        }

        /**
         * Directory given to the download builder; FileStorage's base directory is asked for with
         * null instead of a file name.
         */
        public File getParentFile() {
            return FileStorage.getInstance().baseDir(null);
        }
    }

    /**
     * Requests of (address, firmware URL) that wait while a fetch is in flight; FetchRevisionTask
     * takes them from the front, one at a time.
     */
    public ArrayList<Pair<String, String>> pendingRequests = new ArrayList<>();
    /**
     * Address whose revision fetch is in flight; an empty string means no fetch is running, and
     * requestUpdate uses this to choose between starting a fetch and queueing one.
     */
    public String currentAddress = "";
    /**
     * Keyed by device address; a value holds either server data or a record pointing at a local
     * zip.
     */
    public HashMap<String, RevisionInfo> revisions = new HashMap<>();
    /**
     * Only one download is tracked; the download callbacks report for this address whatever task
     * fires them, and a later startDownload replaces it.
     */
    public String downloadAddress = "";
    /**
     * Empty when no upgrade is running; set by startUpgrade and cleared by finishUpgrade.
     */
    public String upgradingAddress = "";
    /**
     * Last upgrade percentage: -1 before any upgrade, reset to 0 when one starts.
     */
    public int progress = -1;
    public ArrayList<UpdateListener> listeners = new ArrayList<>();
    /**
     * Time in milliseconds of the last successfully parsed fetch per address, read by
     * isRefreshDue.
     */
    public final HashMap<String, Long> refreshTimes = new HashMap<>();

    /**
     * Bound to the main looper; used for the delayed polling in startUpgrade.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public static Dfu getInstance() {
        if (instance == null) {
            instance = new Dfu();
        }
        return instance;
    }

    /**
     * Runs the HTTP GET on a pool thread, then on the main thread parses the result, notifies
     * listeners and starts the next queued fetch.
     */
    public static final class FetchRevisionTask extends AsyncTask<String, Void, String> {
        public final Dfu owner;
        public FetchRevisionTask(Dfu owner) {
            this.owner = owner;
        }
        @Override
        public String doInBackground(String... params) {
            // params[0] is the firmware URL built by ServerUrls.firmwareUrl; an empty body is
            // treated as no revision below.
            return HttpHelper.get(params[0], null);
        }

        @Override
        public void onPostExecute(String content) {
            // Captured first because owner.currentAddress is reset and may be reassigned below,
            // when the next queued request starts.
            String currentAddress = owner.currentAddress;
            // Removed before parsing, so a failed or empty fetch leaves no stale revision for this
            // address.
            owner.revisions.remove(currentAddress);
            if (!TextUtils.isEmpty(content)) {
                AppUtils.logLong(content);
                try {
                    // On a parse error or a null result, refreshTimes is not updated, so
                    // isRefreshDue stays true and the next requestUpdate fetches again.
                    RevisionInfo revisionInfo = new Gson().fromJson(content, RevisionInfo.class);
                    if (revisionInfo != null) {
                        owner.revisions.put(currentAddress, revisionInfo);
                        owner.refreshTimes.put(currentAddress, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A zip found by getFirmwareFile replaces any server result just stored, and its code
            // of Integer.MAX_VALUE makes it outrank any device version in prepareFirmware.
            File file = getFirmwareFile();
            if (file.exists()) {
                RevisionInfo revisionInfo = new RevisionInfo();
                revisionInfo.localDfu = file;
                revisionInfo.length = file.length();
                revisionInfo.md5 = AppUtils.md5File(file);
                revisionInfo.desc = "";
                revisionInfo.time = System.currentTimeMillis() / 1000;
                revisionInfo.url = file.getAbsolutePath();
                revisionInfo.devName = "";
                revisionInfo.name = "";
                revisionInfo.code = Integer.MAX_VALUE;
                owner.revisions.put(currentAddress, revisionInfo);
            }
            // Every listener gets onNoFirmware for this address after each completed fetch,
            // whatever the outcome; the stored revision tells them whether anything was found.
            for (UpdateListener listener : owner.listeners) {
                listener.onNoFirmware(currentAddress);
            }

            // Cleared and then reassigned only if a request is waiting, so this chain keeps at
            // most one fetch running and ends with currentAddress empty.
            owner.currentAddress = "";
            if (!owner.pendingRequests.isEmpty()) {
                Pair<String, String> remove = owner.pendingRequests.remove(0);
                owner.currentAddress = remove.first;
                new FetchRevisionTask(owner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, remove.second);
            }
        }
    }

    /**
     * Ignores a devicePid of zero or less without telling listeners. On every other path it starts
     * a fetch, queues one, or reports onNoFirmware straight away.
     */
    public void requestUpdate(Activity activity, String fw, String md5, int devicePid, int pgmVid, final String address) {
        if (devicePid <= 0) return;
        // A fetch is already running, so this request can only be queued; an empty fw or a fetch
        // younger than a day is answered at once.
        if (!currentAddress.isEmpty()) {
            if (!fw.isEmpty()) {
                if (isRefreshDue(address)) {
                    // firmwareUrl encodes the name itself
                    pendingRequests.add(new Pair<>(address, ServerUrls.
                            firmwareUrl(devicePid, pgmVid, activity, fw, md5)));
                } else
                    for (UpdateListener listener : listeners)
                        listener.onNoFirmware(address);
            } else
                for (UpdateListener listener : listeners)
                    listener.onNoFirmware(address);
            // Returning here keeps a second fetch from starting while the first is in flight.
            return;
        }

        if (!fw.isEmpty()) {
            if (isRefreshDue(address)) {
                // Set before the task runs so that requests arriving meanwhile take the queueing
                // branch above.
                currentAddress = address;
                new FetchRevisionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        ServerUrls.firmwareUrl(devicePid, pgmVid,
                                activity, fw, md5));
            } else
                for (UpdateListener listener : listeners)
                    listener.onNoFirmware(address);
        } else
            for (UpdateListener listener : listeners)
                listener.onNoFirmware(address);
    }

    /**
     * Prefers the zip in the app's base directory. Otherwise it returns the path in the public
     * Downloads folder whether or not that file exists, so callers check exists().
     */
    public static File getFirmwareFile() {
        File file = FileStorage.getInstance().baseDir("app_dfu_package.zip");
        return !file.exists() ?
                new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), "app_dfu_package.zip") : file;
    }

    /**
     * Returns whether the device at address should be upgraded, and may first replace
     * revisions[address] with a local or bundled zip, which sets modifiedBySystemFile.
     */
    public boolean prepareFirmware(Activity activity, int deviceCodeReal, String address) {
        boolean modifiedBySystemFile = false;
        RevisionInfo revisionInfo = revisions.get(address);
        // With upgrades turned off in settings, the server revision is ignored and only the local
        // zip can apply.
        if (!GameSettings.getInstance().isAllowUpgrade()) revisionInfo = null;
        // Without server data, or with an unknown device version (zero or less), only a zip
        // already on disk can be used.
        if (revisionInfo == null || deviceCodeReal <= 0) {
            File file = getFirmwareFile();
            if (file.exists()) {
                revisionInfo = new RevisionInfo();
                revisionInfo.localDfu = file;
                revisionInfo.length = file.length();
                revisionInfo.md5 = AppUtils.md5File(file);
                revisionInfo.desc = "";
                revisionInfo.time = System.currentTimeMillis() / 1000;
                revisionInfo.url = file.getAbsolutePath();
                revisionInfo.devName = "";
                revisionInfo.name = "";
                revisionInfo.code = Integer.MAX_VALUE;
                revisions.put(address, revisionInfo);
                modifiedBySystemFile = true;
            }
        } else {
            // A server revision exists, so firmware zips bundled under assets/firmwares are
            // checked against its devName.
            AssetManager assets = activity.getAssets();

            String[] firmwareFiles = null;
            try {
                firmwareFiles = assets.list("firmwares");
            } catch (Exception ex) {
                AppUtils.logException("list firmwares error", ex);
            }

            if (firmwareFiles != null) {
                GameSettings settings = GameSettings.getInstance();
                for (String file : firmwareFiles) {
                    // Example: asset "pad_7.zip" gives "pad_7", then names ["pad", "7"]; "pad"
                    // must equal devName, and "7" is compared with the version stored under the
                    // preference "pad_upgraded_firmware".
                    String[] names = file.split("\\.")[0].split("_");
                    if (revisionInfo.devName.equals(names[0])) {
                        if (!settings.preferences.getString(names[0] + "_upgraded_firmware", "").equals(names[1])) {
                            File targetFile = getFirmwareFile();
                            // Reaching this point means the base-directory zip is absent, so
                            // targetFile is the Downloads path; an existing file there is left
                            // alone and no copy is made.
                            if (!targetFile.exists()) {
                                InputStream is = null;
                                FileOutputStream fos = null;
                                try {
                                    is = assets.open("firmwares/" + file);
                                    fos = new FileOutputStream(targetFile);
                                    // Copies in 1024-byte chunks until read returns -1.
                                    byte[] buffer = new byte[1024];
                                    int len = 0;
                                    while ((len = is.read(buffer)) != -1) {
                                        fos.write(buffer, 0, len);
                                    }
                                } catch (Exception ex) {
                                    AppUtils.logException("save firmwares error", ex);
                                    // The partial file is deleted so the exists() check below
                                    // fails and no record or preference is written.
                                    targetFile.delete();
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.flush();
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // A failed flush or close also deletes the file, for
                                            // the same reason.
                                            targetFile.delete();
                                        }
                                    }
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The preference is written only after a successful copy, so a
                                // failed copy is tried again on the next call, while a successful
                                // one is not repeated for the same bundled version.
                                if (targetFile.exists()) {
                                    revisionInfo = new RevisionInfo();
                                    revisionInfo.localDfu = targetFile;
                                    revisionInfo.length = targetFile.length();
                                    revisionInfo.md5 = AppUtils.md5File(targetFile);
                                    revisionInfo.desc = "";
                                    revisionInfo.time = System.currentTimeMillis() / 1000;
                                    revisionInfo.url = targetFile.getAbsolutePath();
                                    revisionInfo.devName = names[0];
                                    revisionInfo.name = "";
                                    revisionInfo.code = Integer.MAX_VALUE;
                                    revisions.put(address, revisionInfo);
                                    settings.preferences.edit()
                                            .putString(names[0] + "_upgraded_firmware",
                                                    names[1]).apply();
                                    modifiedBySystemFile = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Needs a revision, and either a forced update or a newer code, and either a replaced file
        // or a known device version. Example: server code 12 and device 10 gives true; with device
        // 0 and no local zip, revisionInfo is null and the result is false.
        InputClient client = InputClient.getInstance();
        return revisionInfo != null && (client.forceUpdateFirmware
                || revisionInfo.code > deviceCodeReal)
                && (modifiedBySystemFile || deviceCodeReal > 0);
    }

    /**
     * Ends in onResult at once, in a dialog, or in an enqueued download whose progress
     * dispatchStatus reports.
     */
    public void startDownload(Activity activity, String address) {
        // A local or completed file is reported as a success at once; a pending or running task is
        // left to its own callbacks.
        if (isDownloaded(address)) {
            for (UpdateListener listener : listeners)
                listener.onResult(address, true);
            return;
        } else if (isAvailable(address)) {
            return;
        }
        RevisionInfo firmwareInfo = revisions.get(address);
        // Without a URL there is nothing to fetch, so listeners get a failed result.
        if (firmwareInfo == null || firmwareInfo.url.isEmpty()) {
            for (UpdateListener listener : listeners)
                listener.onResult(address, false);
            return;
        }
        int networkType = AppUtils.getNetworkType(activity);
        // Type 0 shows the check_network message and fails; type 1 asks the user first, passing
        // the choice to the two click listeners; any other type downloads straight away.
        if (networkType == 0) {
            DialogHelper.make(activity,
                    activity.getString(R.string.check_network),
                    false).show();
            for (UpdateListener listener : listeners)
                listener.onResult(address, false);
        } else if (networkType == 1) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.download_data_notice)
                    .setMessage(R.string.download_data_warning)
                    .setPositiveButton(R.string.resume,
                            new FirmwareSelectListener(this, address, firmwareInfo))
                    .setNegativeButton(R.string.stop,
                            new NotifyListenersClickListener(this, address))
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            // Set before enqueueing so the download callbacks report for this device;
            // dispatchStatus then sends the starting progress at once.
            downloadAddress = address;
            DownloadTask task = firmwareInfo.getDownloadTask();
            task.enqueue(downloadListener);
            dispatchStatus(downloadAddress);
        }
    }

    /**
     * Does nothing if this device is already upgrading. Otherwise it checks the file, marks the
     * upgrade and picks a transfer route from the device's state.
     */
    public void startUpgrade(final Context context, final String deviceName, final String address) {
        if (isUpgradingDevice(address)) return;
        RevisionInfo firmwareInfo = revisions.get(address);
        if (firmwareInfo == null) {
            for (UpdateListener listener : listeners)
                listener.onDfuFinished(address, false);
            return;
        }
        final File firmwareFile = firmwareInfo.getFile();
        // && binds tighter than ||, so the file fails on a length mismatch when a length is known,
        // or on an MD5 mismatch when an MD5 is known. Example: length 2048 with a 1900-byte file
        // fails whatever the MD5 says.
        if ((firmwareInfo.length > 0 && firmwareInfo.length != firmwareFile.length())
                || !firmwareInfo.md5.isEmpty()
                && !firmwareInfo.md5.equalsIgnoreCase(AppUtils.md5File(firmwareFile))) {
            // The bad file is deleted so that isDownloaded turns false and a fresh download can
            // replace it.
            firmwareFile.delete();
            new AlertDialog.Builder(context)
                    .setTitle(R.string.device_firmware_upgrade)
                    .setMessage(R.string.version_file_corrupted)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            for (UpdateListener listener : listeners)
                listener.onDfuFinished(address, false);
            return;
        }
        // Set before any route starts, so isUpgradingDevice rejects repeat calls until
        // finishUpgrade clears it.
        upgradingAddress = address;
        progress = 0;
        final InputClient client = InputClient.getInstance();
        final Device device = Device.getInstance();
        final Device.DeviceState state = device.findDeviceByAddress(address);
        // Devices with an OTA service in their config, or hardwareCode 3, get the file through the
        // input client's executor; the other two routes follow.
        if (state != null && (state.config != null && state.config.getOtaService() != null
                || state.hardwareCode == 3)) {
            // Device supports its own OTA service: hand the file to the input client's worker queue
            ThreadPoolExecutor executor = InputClient.executor;
            AppUtils.logLong("InputClient: setDfu, queue size = " + executor.getQueue().size());
            // Uses the config's OTA block size, or 16 when there is no config.
            executor.submit(new SendStringTask(client, state.id, firmwareInfo.getFile().getAbsolutePath(),
                    state.config != null ? state.config.getOtaBlockSize() : 16));
        } else if (state != null && state.hardwareCode == 2) {
            // Disconnects first, then polls every 100 ms until Device reports the device
            // disconnected, and 1000 ms after that posts a DeferredAction with the firmware file.
            client.disconnectDevice(state.id, upgradingAddress);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (device.isDisconnected(state.id)) {
                        handler.postDelayed(new Deferred.DeferredAction(1, this, firmwareFile), 1000);
                    } else
                        handler.postDelayed(this, 100);
                }
            }, 100);
        } else {
            // Registered before start so no progress event is lost; finishUpgrade unregisters it.
            DfuServiceListenerHelper.registerProgressListener(context, dfuListener);
            DfuServiceInitiator initiator = new DfuServiceInitiator(address)
                    .setDeviceName(deviceName).setKeepBond(true).setForeground(false);
            initiator.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
            // The URI is null, so the zip is located by its file path alone.
            initiator.setZip(null, firmwareFile.getAbsolutePath());
            initiator.setDisableNotification(true);
            initiator.start(context, DfuService.class);
        }
    }

    public boolean isMandatory(String address) {
        RevisionInfo info = revisions.get(address);
        // Only a mandatory value of exactly 1 counts; no revision means not mandatory.
        return info != null && info.mandatory == 1;
    }

    /**
     * True when a local file exists or the task is pending, running or completed, meaning no new
     * download should start.
     */
    public boolean isAvailable(String address) {
        RevisionInfo firmwareInfo = revisions.get(address);
        if (firmwareInfo != null) {
            DownloadTask task = firmwareInfo.getDownloadTask();
            StatusUtil.Status status = StatusUtil.getStatus(task);
            return firmwareInfo.localDfu != null ||
                    status == StatusUtil.Status.PENDING
                    || status == StatusUtil.Status.RUNNING
                    || status == StatusUtil.Status.COMPLETED;
        }
        return false;
    }

    /**
     * Stricter than isAvailable: a pending or running task does not count.
     */
    public boolean isDownloaded(String address) {
        RevisionInfo firmwareInfo = revisions.get(address);
        return firmwareInfo != null &&
                (firmwareInfo.localDfu != null ||
                        StatusUtil.getStatus(firmwareInfo.getDownloadTask()) == StatusUtil.Status.COMPLETED);
    }

    /**
     * Example: with a stored time T, a call at T + 86400000 returns false and one a millisecond
     * later returns true; an address never fetched returns true.
     */
    public boolean isRefreshDue(String address) {
        return !refreshTimes.containsKey(address) ||
                System.currentTimeMillis() > refreshTimes.get(address) + 86400000;
    }

    public boolean isUpgrading() {
        return !upgradingAddress.isEmpty();
    }

    public boolean isUpgradingDevice(String address) {
        return isUpgrading() && upgradingAddress.equalsIgnoreCase(address);
    }

    /**
     * Turns the download task's status into listener callbacks; nothing is sent when there is no
     * revision for this address.
     */
    public void dispatchStatus(String address) {
        final RevisionInfo firmwareInfo = revisions.get(address);
        if (firmwareInfo == null) return;

        BreakpointInfo info = StatusUtil.getCurrentInfo(firmwareInfo.getDownloadTask());
        StatusUtil.Status status = StatusUtil.getStatus(firmwareInfo.getDownloadTask());
        float progress;

        // COMPLETED reports 100 and success, IDLE or UNKNOWN report any partial progress and then
        // failure, and PENDING or RUNNING report progress only.
        switch (status) {
            case COMPLETED:
                for (UpdateListener listener : listeners) {
                    listener.onProgress(address, 100);
                    listener.onResult(address, true);
                }
                break;
            case IDLE:
            case UNKNOWN:
                if (info == null) {
                    for (UpdateListener listener : listeners) {
                        listener.onProgress(address, 0);
                    }
                } else {
                    // Example: 512 bytes done of 2048 gives 100.0f * 512 / 2048 = 25.0.
                    progress = 100.0f * info.getTotalOffset() / info.getTotalLength();
                    for (UpdateListener listener : listeners) {
                        listener.onProgress(address, progress);
                    }
                }

                for (UpdateListener listener : listeners)
                    listener.onResult(address, false);
                break;
            case PENDING:
            case RUNNING:
                progress = 0.0f;
                if (info != null) {
                    progress = 100.0f * info.getTotalOffset() / info.getTotalLength();
                }
                for (UpdateListener listener : listeners)
                    listener.onProgress(address, progress);
                break;
        }
    }

    /**
     * Ends an upgrade from any route. On success it deletes the firmware file and forgets the
     * revision, so the next check has to fetch again.
     */
    public void finishUpgrade(boolean success) {
        DfuServiceListenerHelper.unregisterProgressListener(InputClient.getInstance().context, dfuListener);
        if (success) {
            RevisionInfo firmwareInfo = revisions.get(upgradingAddress);
            if (firmwareInfo != null)
                firmwareInfo.getFile().delete();
            revisions.remove(upgradingAddress);
        }
        // The bond-removal flag is set for both outcomes.
        GameSettings.getInstance().setShouldRemoveBond(upgradingAddress, true);
        // Listeners are told before upgradingAddress is cleared, so they receive the real address.
        for (UpdateListener listener : listeners)
            listener.onDfuFinished(upgradingAddress, success);
        upgradingAddress = "";
        // The failure flag is only ever set to true here; success does not clear it.
        if (!success)
            StringUtil.putBoolean(
                    GameSettings.getInstance().preferences,
                    "upgrade_firmware_failed", true);
    }

    /**
     * Progress of 100 or more disconnects the device and finishes the upgrade as a success.
     */
    public void updateProgress(int progress) {
        this.progress = progress;
        broadcastProgress(upgradingAddress, progress);
        if (progress >= 100) {
            Device.DeviceState state = Device.getInstance().findDeviceByAddress(upgradingAddress);
            if (state != null)
                InputClient.getInstance().disconnectDevice(state.id, state.macAddress);
            finishUpgrade(true);
        }
    }

    /**
     * Only fetchProgress, fetchEnd and taskEnd act, and each re-reads the status for
     * downloadAddress; the other callbacks are left empty.
     */
    public final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void fetchProgress(DownloadTask downloadTask, int i, long l) {
            dispatchStatus(downloadAddress);
        }

        @Override
        public void taskEnd(DownloadTask downloadTask, EndCause endCause, Exception e) {
            AppUtils.logLong("taskEnd: " + endCause + "/" + e);
            dispatchStatus(downloadAddress);
        }

        @Override
        public void connectTrialStart(DownloadTask downloadTask, Map<String, List<String>> map) {
        }

        @Override
        public void connectTrialEnd(DownloadTask downloadTask, int i, Map<String, List<String>> map) {
        }

        @Override
        public void fetchEnd(DownloadTask downloadTask, int i, long l) {
            dispatchStatus(downloadAddress);
        }

        @Override
        public void taskStart(DownloadTask downloadTask) {
        }

        @Override
        public void connectStart(DownloadTask downloadTask, int i, Map<String, List<String>> map) {
        }

        @Override
        public void connectEnd(DownloadTask downloadTask, int i, int i1, Map<String, List<String>> map) {
        }

        @Override
        public void fetchStart(DownloadTask downloadTask, int i, long l) {
        }

        @Override
        public void downloadFromBeginning(DownloadTask downloadTask, BreakpointInfo breakpointInfo, ResumeFailedCause resumeFailedCause) {
        }

        @Override
        public void downloadFromBreakpoint(DownloadTask downloadTask, BreakpointInfo breakpointInfo) {
        }
    };

    public final DfuProgressListenerAdapter dfuListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Stores the percentage and rebroadcasts it under the address the DFU service reports.
            progress = percent;
            broadcastProgress(deviceAddress, percent);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // An errorType of 0 also deletes the firmware file before the upgrade is ended as a
            // failure.
            if (errorType == 0) {
                RevisionInfo revisionInfo = revisions.get(upgradingAddress);
                if (revisionInfo != null)
                    revisionInfo.getFile().delete();
            }
            AppUtils.logLong("dfu error: " + message);
            finishUpgrade(false);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            finishUpgrade(false);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            finishUpgrade(true);
        }
    };

    /**
     * Sends the address and percentage as extras on a PROGRESS_CHANGED intent through the input
     * client's context, which must be set before the first call.
     */
    public static void broadcastProgress(String address, float percent) {
        Intent broadcast = new Intent("com.ixvivel.game.device.dfu.action.PROGRESS_CHANGED");
        broadcast.putExtra("com.ixvivel.game.device.dfu.extra.DEV_ADDRESS", address);
        broadcast.putExtra("com.ixvivel.game.device.dfu.extra.PROGRESS", percent);
        Context context = InputClient.getInstance().context;
        context.sendBroadcast(broadcast);
    }
}
