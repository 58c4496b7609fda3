/*
 * Application subclass whose onCreate wires up the app's process-wide singletons in a fixed order
 * by assigning their public fields directly. It loads settings, version info and device configs,
 * preferring a downloaded config over the bundled asset. It then registers broadcast receivers for
 * device, weapon and input actions and starts the OTA session and ADB TLS service discovery. It
 * measures the screen, syncs the account, and builds the image loader configuration last. Later
 * steps read state set by earlier ones: the account manager reads the session id from the
 * preferences opened first and uses the already configured weapon client as its connection
 * monitor.
 */
package com.ixvivel.game;

import common.AngleConverterBase;
import common.DeviceLabelFormatter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.device.TcpipPortListener;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.Version;

import io.vallelia.adb.AdbServiceDiscovery;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.google.gson.stream.JsonReader;
import text.Strings;
import com.google.gson.Gson;

import app.core.FileStorage;
import app.core.VibrationHelper;

import app.detect.DeviceInputManager;

import app.download.DownloadDbManager;

import app.minenex.DbManager;
import app.minenex.OverlayManager;

import app.ota.gatt.OtaSession;

import imageloader.ExecutorFactory;
import imageloader.IconLoader;
import imageloader.ImageDisplayOptions;
import imageloader.ImageLoaderConfig;
import imageloader.ImageLoaderEngine;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

public class RaApplication extends Application
{
    /**
     * Number of activities that are started but not yet stopped. Lifecycle callbacks run on the
     * main thread, so only the main thread updates it. The 0→1 and 1→0 transitions switch the
     * input client's auto-connect.
     */
    public int activeActivityCount = 0;

    @Override
    public final void onCreate()
    {
        super.onCreate();
        Context context = getApplicationContext();

        // Installed before anything else, so an exception thrown by the rest of this setup on the
        // main thread reaches the crash reporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        GameSettings settings = GameSettings.getInstance();
        // Context and preferences must be set before any later step reads
        // GameSettings.getInstance().preferences, such as the session id lookup further down. Mode
        // 0 is Context.MODE_PRIVATE.
        settings.context = context;
        (settings.preferences = context.getSharedPreferences("ixvivel_pref", 0))
                .registerOnSharedPreferenceChangeListener(settings.preferenceListener);

        // Created only if no instance exists yet, so an earlier instance is kept.
        if (DownloadDbManager.instance == null) {
            DownloadDbManager.instance = new DownloadDbManager(context);
        }

        // Must run before the deviceFile and splashFile calls below, which resolve paths through
        // this storage.
        FileStorage.getInstance().init(context);

        Version version = Version.getInstance();
        (version.currentInfo = new Version.VersionInfo()).name = Version.getVersionName(context);
        version.currentInfo.code = Version.getVersionCode(context);

        Device deviceUtil = Device.getInstance();
        deviceUtil.context = context;
        // Cleared so the null check after the downloaded-config attempt tells whether the asset
        // fallback is needed.
        deviceUtil.configs = null;
        // The result is used as a directory. A failed mkdirs is only logged, and startup continues
        // without it.
        File file = FileStorage.getInstance().deviceFile(null);
        if (!file.exists() && !file.mkdirs()) {
            AppUtils.logLong("cannot create download device directory");
        }

        // downloaded device config first, bundled asset as fallback
        file = FileStorage.getInstance().deviceFile("config.json");
        if (file.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                JsonReader reader = new JsonReader(new InputStreamReader(stream));
                reader.setLenient(true);

                // Any exception, including malformed JSON, is caught and logged and leaves configs
                // null, which triggers the asset fallback below.
                deviceUtil.configs = (Device.DeviceConfig[]) new Gson().fromJson(reader, Device.DeviceConfig[].class);
            } catch (Exception e) {
                AppUtils.logException("parse device info failed", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reached when the downloaded file is missing or failed to parse. If the bundled asset
        // also fails, configs stays null.
        if (deviceUtil.configs == null) {
            AssetManager mgr = deviceUtil.context.getAssets();
            InputStream stream = null;
            try {
                stream = mgr.open("devices/config.json");
                JsonReader reader = new JsonReader(new InputStreamReader(stream));
                reader.setLenient(true);

                deviceUtil.configs = (Device.DeviceConfig[]) new Gson().fromJson(reader, Device.DeviceConfig[].class);
            } catch (Exception e) {
                AppUtils.logException("parse device info failed", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Created on the thread running onCreate, which is the main thread, so posted work runs on
        // the main looper.
        deviceUtil.handler = new Handler();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED");
        deviceUtil.context.registerReceiver(deviceUtil.receiver, filter);

        if (DbManager.instance == null) {
            DbManager.instance = new DbManager(context);
        }

        OverlayManager overlayManager = OverlayManager.getInstance();
        overlayManager.context = context;
        // An existing window manager is kept, and only a missing one is fetched.
        if (overlayManager.windowManager == null) {
            overlayManager.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }
        overlayManager.initOverlays();

        WeaponDetectorClient weaponClient = WeaponDetectorClient.getInstance();
        weaponClient.context = context;
        // Saved state is restored before the receiver is registered, so incoming weapon broadcasts
        // act on restored state.
        weaponClient.loadState();
        IntentFilter weaponFilter = new IntentFilter();
        weaponFilter.addAction("com.ixvivel.input.api.action.WEAPON_CHANGED");
        weaponFilter.addAction("com.ixvivel.input.api.action.DRIVER_STATUS_CHANGED");
        weaponFilter.addAction("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED");
        weaponFilter.addAction("com.ixvivel.input.api.action.SIGHT_SWITCHER_CHANGED");
        weaponFilter.addAction("com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED");
        weaponFilter.addAction("com.ixvivel.input.api.action.ACCESSORY_CHANGED");
        weaponFilter.addAction("com.ixvivel.input.api.action.VIBRATE");
        weaponFilter.addAction("com.ixvivel.input.api.action.BAG_STATUS_CHANGED");
        weaponFilter.addAction("com.ixvivel.input.api.action.GAME_STATUS_CHANGED");
        weaponFilter.addAction("com.ixvivel.input.api.action.ASSIST_START");
        weaponFilter.addAction("com.ixvivel.input.api.action.ASSIST_END");
        weaponClient.context.registerReceiver(weaponClient.receiver, weaponFilter);

        VibrationHelper vibrationHelper = VibrationHelper.getInstance();
        vibrationHelper.vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        Splash srv = Splash.getInstance();
        File splashPath = FileStorage.getInstance().splashFile(null);
        if (!splashPath.exists() && !splashPath.mkdirs()) {
            AppUtils.logLong("cannot create splash directory");
        }

        // Runs after the splash directory has been ensured. A failed mkdirs is only logged, as
        // above.
        srv.loadConfig();

        try {
            // Any exception from creating or starting the session is logged and swallowed, so the
            // remaining setup still runs.
            if (OtaSession.instance == null) {
                synchronized (OtaSession.class) {
                    OtaSession.instance = new OtaSession();
                }
            }
            OtaSession.start(this);
        } catch (Exception e) {
            AppUtils.logException("start ota session failed", e);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            public void onActivityStarted(Activity activity) {
                // Example: A starts (count 1, autoConnect false), B starts (2), A stops (1), then
                // B stops (0, autoConnect true). Auto-connect is therefore off while any activity
                // is visible.
                if (++activeActivityCount == 1) {
                    InputClient.getInstance().autoConnect = false;
                }
            }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) {
                if (--activeActivityCount == 0) {
                    InputClient.getInstance().autoConnect = true;
                }
            }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            public void onActivityDestroyed(Activity activity) { }
        });

        InputClient inputClient = InputClient.getInstance();
        inputClient.context = context;
        inputClient.powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // Metrics are reset to neutral values. Screen width and height stay 0 if no display is
        // found below.
        inputClient.cpuTemperature = 0;
        inputClient.frameRate = 0;
        inputClient.topApp = "";
        inputClient.screenWidth = 0;
        inputClient.screenHeight = 0;
        inputClient.screenRotation = 0;
        inputClient.inputServerStarted = false;
        // After this reset, ADB service discovery starts for the "_adb-tls-connect._tcp" service
        // type, reporting through a TcpipPortListener bound to this same client.
        inputClient.lastAction = null;
        (inputClient.adbDiscovery = new AdbServiceDiscovery(inputClient.context.getApplicationContext(), "_adb-tls-connect._tcp",
                new TcpipPortListener(inputClient))).start();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            inputClient.display = windowManager.getDefaultDisplay();
        }
        // With no display, the screen metrics keep the zeros set above.
        if (inputClient.display != null) {
            Point point = new Point();
            inputClient.display.getRealSize(point);
            // getRealSize gives the full physical size. Example: portrait 1080x2400 and landscape
            // 2400x1080 both end up as width 1080 and height 2400. A square screen takes the else
            // branch with the same result.
            int y = point.y;
            int x = point.x;
            // width is always the short side
            if (y > x) {
                inputClient.screenWidth = x;
                inputClient.screenHeight = y;
            } else {
                inputClient.screenWidth = y;
                inputClient.screenHeight = x;
            }
            // Rotation is kept separately because width and height have been normalised and no
            // longer show the orientation.
            inputClient.screenRotation = inputClient.display.getRotation();
            AppUtils.logLong(Strings.newBuilder("setup screen size: ").append(inputClient.screenWidth)
                    .append("x").append(inputClient.screenHeight).toString());
        }
        IntentFilter inputFilter = new IntentFilter();
        inputFilter.addAction("com.ixvivel.input.api.action.TOP_APP_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.SCREEN_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
        inputFilter.addAction("com.ixvivel.input.api.action.INPUT_SERVER_STARTED");
        inputFilter.addAction("com.ixvivel.input.api.action.GRAB_FAILED");
        inputFilter.addAction("com.ixvivel.input.api.action.CPU_TEMP_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.FPS_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.MOUSE_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.WEAPON_RES_PATH_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.APM_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.SIMULATOR_KEY_DOWN");
        inputFilter.addAction("com.ixvivel.input.api.action.SIMULATOR_KEY_UP");
        inputFilter.addAction("com.ixvivel.input.api.action.FINGER_DOWN");
        inputFilter.addAction("com.ixvivel.input.api.action.FINGER_UP");
        inputFilter.addAction("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.CPU_TEMP_SUPPORT_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.BLOCK_UNTRUSTED_TOUCHES_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED");
        inputFilter.addAction("com.ixvivel.input.api.action.DFU_CHANGED");
        inputFilter.addAction("android.intent.action.SCREEN_ON");
        inputFilter.addAction("android.intent.action.SCREEN_OFF");
        inputFilter.addAction("android.intent.action.BATTERY_CHANGED");
        inputFilter.addAction("com.ixvivel.game.input_client.action.DRAW_OVERLAYS_FAILED");
        inputFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        // The receiver is registered before connectInputServer, so broadcasts sent in response to
        // the connection are not missed.
        inputClient.context.registerReceiver(inputClient.receiver, inputFilter);
        inputClient.connectInputServer();

        // Checked after connectInputServer. DeviceInputManager is initialised only when the client
        // is not in activate mode.
        if (!InputClient.getInstance().isActivateMode()) {
            DeviceInputManager.getInstance().init(context);
        }

        AccountManager accountManager = AccountManager.getInstance();
        accountManager.context = context;
        // the assist time is metered against the weapon detector's assist
        accountManager.connectionMonitor = weaponClient;
        // An empty string stands for no stored session.
        accountManager.sessionId = GameSettings.getInstance().preferences.getString("session_id", "");
        accountManager.syncAccount(true);

        // image loader
        ImageDisplayOptions.Builder builder = new ImageDisplayOptions.Builder();
        // These display options become the loader's defaults, so every image is cached on disk and
        // in memory unless its request overrides this.
        builder.cacheOnDisk = true;
        builder.cacheInMemory = true;
        ImageDisplayOptions displayOptions = new ImageDisplayOptions(builder);

        // The builder is fresh, so the overlap warnings below log only if it already had a cache
        // set.
        ImageLoaderConfig.Builder config = new ImageLoaderConfig.Builder(this);
        if (config.memoryCache != null) {
            AngleConverterBase.log(5, null, "memoryCache() and memoryCacheSize() calls overlap each other");
        }
        // 0x1.4p4f is 20.0, so the memory cache gets 20 percent of the max heap. Example:
        // maxMemory 256 MiB (268435456) gives 53687091 bytes.
        config.memoryCacheSize = (int)((0x1.4p4f / 100.0f) * (Runtime.getRuntime()).maxMemory());
        if (config.diskCache != null) {
            AngleConverterBase.log(5, null, "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        config.diskCacheFileCount = 100;
        if (config.diskCache != null) {
            AngleConverterBase.log(5, null, "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        // Both the file count and this size are positive, so the disk cache built below takes the
        // LRU branch.
        config.diskCacheSize = 5222400;
        config.defaultDisplayImageOptions = displayOptions;

        // A new executor is created only when the builder has none. A preset one is kept and
        // flagged as custom.
        if (config.taskExecutor == null) {
            config.taskExecutor = ExecutorFactory.createExecutor(3, 3, 1);
        } else {
            config.customExecutor = true;
        }
        if (config.taskExecutorForCachedImages == null) {
            config.taskExecutorForCachedImages = ExecutorFactory.createExecutor(3, 3, 1);
        } else {
            config.customExecutorForCachedImages = true;
        }
        if (config.diskCache == null) {
            // A hash-code name generator is the default for naming disk cache files.
            if (config.fileNameGenerator == null) {
                config.fileNameGenerator = new HashCodeFileNameGenerator();
            }

            Context configContext = config.context;
            HashCodeFileNameGenerator fileNameGenerator = config.fileNameGenerator;
            long diskCacheSize = config.diskCacheSize;
            int diskCacheFileCount = config.diskCacheFileCount;

            File cacheDirectory = DeviceLabelFormatter.getCacheDirectory(configContext, false);

            // Images go into a "uil-images" subfolder. If it cannot be created, the cache root
            // itself is used.
            File cacheDir = new File(cacheDirectory, "uil-images");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdir()) {
                    cacheDir = cacheDirectory;
                }
            }

            DiskCache diskCache;
            if (diskCacheSize > 0 || diskCacheFileCount > 0) {
                // The reserve directory comes from the same helper with true instead of false. It
                // gets its own "uil-images" subfolder with the same root fallback.
                File reserveCacheDir = DeviceLabelFormatter.getCacheDirectory(configContext, true);
                File reserveCacheDirImages = new File(reserveCacheDir, "uil-images");
                if (!reserveCacheDirImages.exists()) {
                    if (!reserveCacheDirImages.mkdir()) {
                        reserveCacheDirImages = reserveCacheDir;
                    }
                }

                try {
                    // The LRU cache is bounded by both size and file count. If its constructor
                    // throws IOException, an unbounded cache on the plain reserve root is used
                    // instead.
                    diskCache = new LruDiskCache(reserveCacheDirImages, cacheDir, fileNameGenerator, diskCacheSize, diskCacheFileCount);
                } catch (IOException e) {
                    AngleConverterBase.logError(e);

                    reserveCacheDir = DeviceLabelFormatter.getCacheDirectory(configContext, true);
                    diskCache = new UnlimitedDiskCache(reserveCacheDir, cacheDir, fileNameGenerator);
                }
            } else {
                // With no size or count limit, an unlimited cache is used directly.
                File reserveCacheDir2 = DeviceLabelFormatter.getCacheDirectory(configContext, true);
                diskCache = new UnlimitedDiskCache(reserveCacheDir2, cacheDir, fileNameGenerator);
            }

            config.diskCache = diskCache;
        }
        if (config.memoryCache == null) {
            Context configContext = config.context;
            int memoryCacheSize = config.memoryCacheSize;

            // Only reached when the 20 percent figure truncated to 0. Then one eighth of the
            // memory class is used. Example: a 256 MB class gives 256*1024*1024/8 = 33554432
            // bytes.
            if (memoryCacheSize == 0) {
                ActivityManager am = (ActivityManager)configContext.getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = am.getMemoryClass();
                boolean largeHeap = (configContext.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                // The large memory class applies only when the manifest's large-heap flag is set.
                int largeMemoryClass = largeHeap ? am.getLargeMemoryClass() : memoryClass;
                memoryCacheSize = largeMemoryClass * 1024 * 1024 / 8;
            }

            config.memoryCache = new LruMemoryCache(memoryCacheSize);
        }
        if (config.imageDownloader == null) {
            config.imageDownloader = new BaseImageDownloader(config.context);
        }
        if (config.imageDecoder == null) {
            config.imageDecoder = new BaseImageDecoder(false);
        }
        // Not taken here, because displayOptions was assigned above. It covers a builder left
        // without defaults.
        if (config.defaultDisplayImageOptions == null) {
            config.defaultDisplayImageOptions = new ImageDisplayOptions(new ImageDisplayOptions.Builder());
        }

        ImageLoaderConfig configuration = new ImageLoaderConfig(config);
        IconLoader instance = IconLoader.getInstance();

        // Locking on the loader instance makes initialisation happen once. A second attempt only
        // logs a warning and keeps the existing engine and configuration.
        synchronized (instance) {
            if (instance.configuration == null) {
                AngleConverterBase.info("Initialize ImageLoader with configuration");
                instance.engine = new ImageLoaderEngine(configuration);
                instance.configuration = configuration;
            } else {
                AngleConverterBase.log(5, null, "Try to initialize ImageLoader which had already been initialized before. To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.");
            }
        }
    }
}
