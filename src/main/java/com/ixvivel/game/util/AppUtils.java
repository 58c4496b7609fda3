/*
 * Static helpers used across the app: logging to logcat and to numbered files in a log folder, zip
 * extraction and recursive deletion, MD5 hashing, package queries, launching and installing apps,
 * and probing the device and its network. The two static flags gate the logging paths. labelCache
 * holds app labels read through getAppLabel. hideMatchers and emuiLowVersion are filled lazily by
 * getHideMatchers, which needsLegacyMode calls before reading emuiLowVersion. writeLog and
 * saveScreenshot both pick a file name by counting up from index 0 until one does not exist.
 * launchApp uses isPackageInstalled and getAppLabel to build its game picker.
 */
package com.ixvivel.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core.FileStorage;
import app.core.GameSelectListener;
import app.core.LaunchAppListener;

import app.detect.DeviceInputManager;

import app.download.DownloadDbManager;

import app.minenex.DbManager;
import app.minenex.OverlayManager;
import app.minenex.PrivateModeView;

import app.shared.FeatureFlags;

/**
 * Only static members; all state lives in the public static fields below and is shared by every
 * caller.
 */
public final class AppUtils {
    /*
     * 日志开关
     */
    public static boolean debugEnabled = false;

    /*
     * 文件日志开关
     */
    public static boolean fileLogEnabled = false;
    // 日志时间
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]", Locale.US);

    /**
     * Maps a package name to its loaded label string; getAppLabel adds entries only on success, so
     * a package that is not found is looked up again on every call.
     */
    public static final HashMap labelCache = new HashMap();
    /**
     * Stays null until the first getHideMatchers call, then holds a non-null string, so the system
     * properties are read once per process.
     */
    public static String hideMatchers = null;
    /**
     * Set to true only by getHideMatchers, when the vendor display id's second token has a major
     * number of 3 or less.
     */
    public static boolean emuiLowVersion = false;

    /**
     * 单独日志
     *
     * @param exceptionTag： tag
     */
    public static void logException(String exceptionTag, Exception error) {
        // With debugging off, the message is dropped before error.getMessage() is read.
        if (!debugEnabled) {
            return;
        }
        Log.d("RawmLog", exceptionTag + ", " + error.getMessage());
    }


    /**
     * 保存debug日志截屏
     *
     * @param screenshot 日志截屏
     */
    public static void saveScreenshot(Bitmap screenshot) {
        // File logging off means nothing is written, so no folder or file is created.
        if (!fileLogEnabled) {
            return;
        }
        DeviceInputManager deviceInputManager = DeviceInputManager.getInstance();
        File logDir = new File(deviceInputManager.dataDir, "log/");
        if (logDir.exists() == false) {
            logDir.mkdirs();
        }
        int fileType = 0;
        File logFile = new File(deviceInputManager.dataDir, "log/ixvivel0.png");
        // Finds the first free name, e.g. with ixvivel0.png and ixvivel1.png present the loop
        // stops at ixvivel2.png, so earlier screenshots are never overwritten.
        while (logFile.exists()) {
            logFile = new File(deviceInputManager.dataDir, "log/ixvivel" + (++fileType) + ".png");
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(logFile);
            // The quality argument is ignored for lossless PNG; the whole bitmap is written.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            logLong(logFile.getAbsolutePath() + " saved");
        } catch (Exception e) {
            logLong("save ixvivel.png exception: " + e.getMessage());
        } finally {
            // Closed in finally so the file handle is released even when compress or flush throws;
            // the exception itself is only logged.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解压ZIP
     *
     * @param zipPath：          ZIP路径
     * @param descDir：          目标路径
     * @throws IOException IO异常
     */
    public static void unzip(String zipPath, String descDir) throws IOException {
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath))) {
        ZipEntry zipEntry;
        String szName;

        // Entries are handled in archive order; if one throws, those already extracted stay on
        // disk.
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // 获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveZipEntry(descDir, szName);
                folder.mkdirs();
            } else {
                File file = resolveZipEntry(descDir, szName);
                // Parent folders are created here because an archive may list a file before, or
                // without, its directory entry.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // 获取文件的输出流
                try (FileOutputStream out = new FileOutputStream(file)) {
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
                }
            }
        }
        inZip.close();
        }
    }

    /**
     * Resolves an entry name under descDir and throws IOException when the canonical result lies
     * outside it.
     */
    private static File resolveZipEntry(String descDir, String szName) throws IOException {
        File file = new File(descDir + File.separator + szName);
        String basePath = new File(descDir + File.separator).getCanonicalPath();
        // The trailing separator keeps sibling folders out: with base "/data/x", "/data/xy/a"
        // fails the prefix "/data/x/" and is rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String filePath = file.getCanonicalPath();
        // Example: entry "a/b.txt" resolves to "/data/x/a/b.txt" and passes; "../y.txt" resolves
        // to "/data/y.txt", matches neither test, and throws.
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + szName);
        }
        return file;
    }

    /**
     * 删除文件夹及内部文件
     *
     * @param directory 文件夹名称
     */
    public static boolean deleteDirectory(String directory) {
        // Reports whether the whole tree was removed; false on the first file or subfolder that
        // cannot be deleted.
        boolean flag = false;
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!directory.endsWith(File.separator)) {
            directory = directory + File.separator;
        }
        File dirFile = new File(directory);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            // A missing path or a plain file gives false and deletes nothing.
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                File file = new File(files[i].getAbsolutePath());
                flag = file.exists() && file.isFile() && file.delete();
                // Stops at the first failure, so later entries are left in place and the folder
                // itself is not deleted.
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }

            }

        }
        if (!flag) {
            return false;
        }
        //删除当前目录
        return dirFile.delete();

    }

    /**
     * 启动app
     *
     * @param serviceImpl           当前Activity
     * @param packageName           app包名
     */
    public static void launchApp(FragmentActivity serviceImpl, String packageName) {
        HashMap featureFlags = FeatureFlags.flags;
        // Only for these two host packages does the user first choose a game; any other package is
        // launched directly below.
        if ("com.excean.gspace".equals(packageName) || "com.excean.splay".equals(packageName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(serviceImpl);
            builder.setTitle(R.string.select_targeted_game);
            // titles and packages are filled in step, so index i of the chosen label matches index
            // i of packages for GameSelectListener.
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> packages = new ArrayList<>();
            if (AppUtils.isPackageInstalled(serviceImpl, "com.tencent.ig")) {
                packages.add("com.tencent.ig");
                titles.add(AppUtils.getAppLabel(serviceImpl, "com.tencent.ig"));
            }
            if (AppUtils.isPackageInstalled(serviceImpl, "com.tencent.iglite")) {
                packages.add("com.tencent.iglite");
                titles.add(AppUtils.getAppLabel(serviceImpl, "com.tencent.iglite"));
            }
            if (AppUtils.isPackageInstalled(serviceImpl, "com.vng.pubgmobile")) {
                packages.add("com.vng.pubgmobile");
                titles.add(AppUtils.getAppLabel(serviceImpl, "com.vng.pubgmobile"));
            }
            if (AppUtils.isPackageInstalled(serviceImpl, "com.pubg.krmobile")) {
                packages.add("com.pubg.krmobile");
                titles.add(AppUtils.getAppLabel(serviceImpl, "com.pubg.krmobile"));
            }
            if (AppUtils.isPackageInstalled(serviceImpl, "com.rekoo.pubgm")) {
                packages.add("com.rekoo.pubgm");
                titles.add(AppUtils.getAppLabel(serviceImpl, "com.rekoo.pubgm"));
            }
            if (AppUtils.isPackageInstalled(serviceImpl, "com.pubg.newstate")) {
                packages.add("com.pubg.newstate");
                titles.add(AppUtils.getAppLabel(serviceImpl, "com.pubg.newstate"));
            }
            if (AppUtils.isPackageInstalled(serviceImpl, "com.ea.gp.apexlegendsmobilefps")) {
                packages.add("com.ea.gp.apexlegendsmobilefps");
                titles.add(AppUtils.getAppLabel(serviceImpl, "com.ea.gp.apexlegendsmobilefps"));
            }
            // With none of the seven listed packages installed there is no dialog, and the host
            // package is launched directly below.
            if (!titles.isEmpty()) {
                String[] items = new String[titles.size()];
                titles.toArray(items);
                builder.setItems(items, new GameSelectListener(serviceImpl, packageName, packages));
                // Cancelling the picker goes to LaunchAppListener with the host package name, not
                // to a game.
                builder.setNegativeButton(android.R.string.cancel, new LaunchAppListener(serviceImpl, packageName));
                builder.show();
                return;
            }
        }
        // Returns null for a package without a launcher activity, and then nothing happens.
        Intent packageIntent = serviceImpl.getPackageManager().getLaunchIntentForPackage(packageName);
        if (packageIntent != null) {
            packageIntent.setPackage(null);
            try {
                serviceImpl.startActivity(packageIntent);
                // The private mode overlay is shown only after startActivity returns without an
                // exception, since both steps share the try block.
                if (GameSettings.getInstance().preferences.getBoolean("private_mode", false)) {
                    OverlayManager manager = OverlayManager.getInstance();
                    manager.showBottomPanel(serviceImpl);
                    PrivateModeView privateModeView = manager.privateModeView;
                    if (privateModeView != null) {
                        privateModeView.setMaskHomeVisible(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否已加速游戏
     *
     * @return 是否已加速游戏
     */
    public static boolean hasBoostedGame() {
        // Returns true as soon as any MouseConfig saved for a device from getDevicesByState(2,
        // false) has accel equal to 25; otherwise false.
        Device device = Device.getInstance();
        for (Device.DeviceState device2: device.getDevicesByState(2, false)) {
            int id = device2.id;
            String mCurrentDeviceName = GameConfig.getInstance().currentName;
            DbManager database = DbManager.getInstance();
            int configId = -1;
            // Config ids are looked up only when the current game name is registered; otherwise
            // configId stays -1 and the device is skipped.
            if (database.isGameRegistered(mCurrentDeviceName)){
                String mCurrrentConfigName = device.getConfigName(id);
                String address = device.getAddress(id);
                configId = database.getConfigId(mCurrrentConfigName, address, mCurrentDeviceName);
            }
            if (configId >= 0) {
                ArrayList<MouseConfig> mouseConfigs = database.loadKeyInfosByConfig(configId);
                for (MouseConfig mouseConfig : mouseConfigs) {
                    if (mouseConfig.accel == 25) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 安装应用路径
     *
     * @param context         上下文
     * @param downloadUrl     下载路径
     */
    public static void installApkFromPath(BaseActivity context, String downloadUrl) {
        FileStorage pathManager = FileStorage.getInstance();
        DownloadDbManager dbManager = DownloadDbManager.getInstance();
        // The download record found by URL supplies the package name, and FileStorage maps that
        // name to the APK file passed to installApk.
        File apkFile = pathManager.apkFile(dbManager.findByUrl(downloadUrl).pkName);
        installApk(context, apkFile);
    }

    /**
     * 安装应用
     */
    public static void installApk(BaseActivity context, File apkFile) {
        Runtime runtime = Runtime.getRuntime();
        // A failed chmod is printed and ignored, and the install intent is still sent.
        String command = "chmod 644 " + apkFile.getAbsolutePath();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer screen start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= 24) {
            data = FileProvider.getUriForFile(context, "com.ixvivel.game.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean needsLegacyMode() {
        // Called for its side effect: it sets emuiLowVersion on first use, which the next line
        // reads.
        getHideMatchers();
        // True only when emuiLowVersion is false and the SDK level is below 33.
        return (!emuiLowVersion && Build.VERSION.SDK_INT < 33);
    }

    /*
     * 写入debug日志文件(logName0.log, logName1.log, ...)
     *
     * logName      日志文件名前缀
     * message      信息
     * append       是否追加到最后一个日志文件
     */
    public static void writeLog(String logName, String message, boolean append) {
        //调用AppUtils.logLong在logCat输出日志
        AppUtils.logLong(message);
        // Logcat output above depends only on debugEnabled; this flag controls the file copy
        // alone.
        if (!fileLogEnabled) {
            return;
        }
        DeviceInputManager inputManager = DeviceInputManager.getInstance();
        File logDir = new File(inputManager.dataDir, "log/");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        int count = 0;
        File logFile = new File(inputManager.dataDir, "log/" + logName + "0.log");
        // count ends at the first missing index, e.g. with ixvivel0.log and ixvivel1.log present
        // it is 2.
        while (logFile.exists()) {
            count++;
            logFile = new File(inputManager.dataDir, "log/" + logName + count + ".log");
        }
        // With append set, the newest existing file (ixvivel1.log in the example) is extended;
        // otherwise, or when no file exists yet, the first free name starts a new file.
        if (append && count > 0) {
            logFile = new File(inputManager.dataDir, "log/" + logName + (--count) + ".log");
        }
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, append)));
            // Each entry is the bracketed timestamp followed directly by the message, with no
            // space between, then a newline.
            writer.write(timestampFormat.format(new Date()));
            writer.write(message);
            writer.newLine();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the newest ixvivel*.log file, or starts ixvivel0.log if none exists.
     */
    public static void logMessage(String message) {
        AppUtils.writeLog("ixvivel", message, true);
    }

    public static String md5String(String input) {
        // An empty string gives null instead of a hash.
        if (input.isEmpty()) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash is of those bytes.
            byte[] data = input.getBytes();
            md5.update(data, 0, data.length);
            return toHex(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String md5File(File file) {
        // A missing path or a directory gives null; any read or digest error also gives null.
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in;
        byte[] buffer = new byte[1024];
        int len;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads the file in chunks of up to 1024 bytes so memory use does not grow with file
            // size.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toHex(byte[] byteArray) {
        int size = byteArray.length;
        StringBuilder builder = new StringBuilder();
        // An empty array gives null, not an empty string.
        if (size <= 0) {
            return null;
        }
        // 遍历字节数组，转换为16进制字符串
        for (int i = 0; i < size; i++) {
            if (i >= byteArray.length) {
                break;
            }
            // Masking with 255 maps the signed byte to 0..255, e.g. byte -1 becomes 255 and "ff";
            // byte 10 gives "a", padded below to "0a", so an MD5 digest always yields 32 lowercase
            // hex characters.
            String element = Integer.toHexString(byteArray[i] & 255);
            if (element.length() < 2) {
                builder.append(0);
            }
            builder.append(element);
        }
        return builder.toString();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // empty catch leaves packageInfo null, which gives false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }

    public static String getAppLabel(Context context, String packageName) {
        String result = null;
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // A cached label is returned without asking PackageManager.
        Object object = labelCache.get(packageName);
        if (object != null) {
            result = (String) object;
        } else {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                // Labels are cached only after a successful load.
                result = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                labelCache.put(packageName, result);
            }
        }
        return result;
    }

    public static String getHideMatchers() {
        try {
            // Runs once; after any path through the block hideMatchers is non-null, and later
            // calls just return it.
            if (hideMatchers == null) {
                hideMatchers = getSystemProperty("ro.build.hide.matchers");
                if (!TextUtils.isEmpty(hideMatchers)) {
                    // Keeps only the text after the last semicolon, e.g. "a;b;c" becomes "c"; text
                    // without a semicolon is kept whole.
                    int index = hideMatchers.lastIndexOf(";");
                    if (index >= 0) {
                        hideMatchers = hideMatchers.substring((index + 1));
                    }
                }
                String displayId = getSystemProperty("ro.huawei.build.display.id");
                if (displayId != null) {
                    // Reads the second space-separated token of the vendor display id and parses
                    // the digits before its first dot as a major number.
                    String[] splitResults = displayId.split(" ");
                    if (splitResults.length > 1) {
                        try {
                            String revisionTag = splitResults[1];
                            int dot = revisionTag.indexOf(".");
                            // A token without a dot makes indexOf return -1 and substring throw;
                            // the empty catch then falls through to the "" default below.
                            int majorVersion = Integer.parseInt(revisionTag.substring(0, dot));
                            // Example: token "4.0.1" has major 4, clears hideMatchers and leaves
                            // emuiLowVersion false; "3.1.0" keeps the matcher value and sets
                            // emuiLowVersion.
                            if (majorVersion > 3) {
                                hideMatchers = "";
                                return hideMatchers;
                            }
                            emuiLowVersion = true;
                            return hideMatchers;
                        } catch (Exception e) {
                        }
                    }
                }
                // Reached when there is no usable display id, so the value becomes "" even if a
                // matcher was found above.
                hideMatchers = "";
            }
        } catch (Exception e) {
            hideMatchers = "";
        }
        return hideMatchers;
    }

    public static String formatPercent(long total, long computed) {
        // A zero or negative total, or computed above total, gives "0.0%" rather than a division
        // result.
        if (total <= 0L || computed > total) {
            return "0.0" + "%";
        }
        DecimalFormat decimalFormat=new DecimalFormat("0.0");
        // Example: total 200, computed 50 gives 25.0 and "25.0%"; 1 of 3 gives 33.33 and "33.3%".
        return decimalFormat.format((computed * 100d) / total) + "%";
    }

    public static String getDeviceUuid(Context context) {
        final String DEFAULT_ANDROID_ID = "9774d56d682e549c";
        FileStorage pathManager = FileStorage.getInstance();
        File uuidFile = pathManager.configFile("uuid");
        String deviceUuid = "";
        // A missing or unreadable file leaves deviceUuid empty, which leads to a new one being
        // made and saved below.
        try (InputStream fileInputStream = new FileInputStream(uuidFile)) {
            byte[] buffer = new byte[1024];
            // Reads at most 1024 bytes in a single read call.
            int length = fileInputStream.read(buffer);
            if (length != -1) {
                deviceUuid = new String(buffer, 0, length, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
        }
        if (TextUtils.isEmpty(deviceUuid)) {
            try {
                String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // An ID that is empty or equal to DEFAULT_ANDROID_ID is not used, and the random
                // UUID below is used instead.
                if (!TextUtils.isEmpty(androidID) && !DEFAULT_ANDROID_ID.equalsIgnoreCase(androidID)) {
                    // nameUUIDFromBytes gives the same UUID for the same ID, so an ID-based value
                    // is stable even if the file is lost.
                    deviceUuid = UUID.nameUUIDFromBytes(androidID.getBytes()).toString();
                }
            } catch (Exception e) {
                logLong(e.toString());
            }
            if (TextUtils.isEmpty(deviceUuid)) {
                deviceUuid = UUID.randomUUID().toString();
            }
            FileOutputStream fileOutputStream = null;
            try {
                // Write errors are ignored; the value is still returned, but the next call will
                // make it again, and a random one will then differ.
                fileOutputStream = new FileOutputStream(uuidFile);
                fileOutputStream.write(deviceUuid.getBytes());
            } catch (IOException e) {
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return deviceUuid;
    }

    public static String getRealPathFromUri(FragmentActivity context, Uri uri, String SELECTION, String[] SELECTION_ARGS) {
        Cursor cursor = null;
        // Only the DATA column, the file path, is queried.
        String[] projection = {MediaStore.Images.Media.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, SELECTION, SELECTION_ARGS, null);
            // No cursor or no rows gives null without trying the fallback.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // On a query failure, the path is taken from the URI itself, starting at the external
            // storage root: if that root is "/storage/emulated/0", then
            // "/x/storage/emulated/0/a.jpg" gives "/storage/emulated/0/a.jpg"; without the root in
            // it, null.
            String path = uri.getPath();
            int idx = path.indexOf(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (idx >= 0) {
                return path.substring(idx);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * description：无网络连接
     * */
    public static boolean isOffline() {
        // 0 from getNetworkType means no network, or none of the three checked transports.
        return getNetworkType(GameSettings.getInstance().context) == 0;
    }


    public static void logLong(String message) {
        if (!debugEnabled) {
            return;
        }
        // Logcat truncates long entries, so the message is split into 3500-character pieces.
        int length = 3500;
        if (message == null) {
            return;
        }
        for (int start = 0; start < message.length(); start += length) {
            // Example: an 8000-character message prints three lines, covering 0-3500, 3500-7000
            // and 7000-8000.
            int end = ((message.length() - start) < length) ? message.length() : start + length;
            String subMessage = message.substring(start, end);
            Log.d("RawmLog", subMessage);
        }
    }

    public static boolean isMouseConnected() {
        // The answer comes from KeyUtils.isKeySupported, called with a null first argument and
        // "MOUSE".
        return KeyUtils.isKeySupported(null, "MOUSE");
    }

    public static boolean isTouchInView(View view, MotionEvent event) {
        int[] location = new int[2];
        // Uses screen coordinates on both sides, since getRawX and getRawY are measured from the
        // screen, not the view.
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        int width = view.getWidth();
        int height = view.getHeight();
        RectF viewRect = new RectF(viewX, viewY, viewX + width, viewY + height);
        // RectF.contains includes the left and top edges but not right and bottom: a view at
        // (100,200) sized 50x40 contains raw (100,200) but not (150,210).
        return viewRect.contains(event.getRawX(), event.getRawY());
    }

    public static boolean isTablet(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device with no phone radio counts as a tablet whatever its screen size.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        // Otherwise the screen size class must be LARGE or above, which includes XLARGE.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 返回0:无网络 1:移动网络 2:wifi 3:以太网
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return netType;
        }
        // From API 23 the active network's transports are read; older versions fall back to the
        // type of the active NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return netType;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                return netType;
            }
            // Cellular is checked first, so a network reporting both cellular and WiFi gives 1.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                netType = 1;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                netType = 2;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                netType = 3;
            }
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return netType;
            }
            int nType = networkInfo.getType();
            // Types other than mobile, WiFi and ethernet leave the result at 0, the same as no
            // network.
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = 1;
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 2;
            } else if (nType == ConnectivityManager.TYPE_ETHERNET) {
                netType = 3;
            }
        }
        return netType;
    }

    public static String getSystemProperty(String key) {
        String value;
        try {
            // SystemProperties is a hidden platform class, so its static get(String) is reached by
            // reflection; the cls argument to invoke is ignored for a static method.
            Class cls = Class.forName("android.os.SystemProperties");
            Method declaredMethod = cls.getDeclaredMethod("get", String.class);
            value = (String) declaredMethod.invoke(cls, key);
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection or lookup failure gives an empty string rather than null.
            value = "";
        }
        return value;
    }


}
