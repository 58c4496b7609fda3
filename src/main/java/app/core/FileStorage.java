/*
 * Works out the app's storage roots once in init, then builds File paths beneath them. There are
 * three roots: externalFilesDir (app-specific external storage), publicDir (a "gamedata" folder on
 * shared storage, or an app-specific fallback) and cacheDir (internal cache). Most helpers follow
 * one pattern: a null name returns the folder itself, and any other name returns a child of it.
 * Helpers built on baseDir resolve under externalFilesDir, and those built on publicFile resolve
 * under publicDir. init must run before any helper; otherwise the roots are null and new
 * File(null, name) yields a path relative to the working directory. None of the helpers create
 * directories.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.util.AppUtils;

import java.io.File;

public final class FileStorage {

    /**
     * Created on the first getInstance call, without locking.
     */
    public static FileStorage instance;

    public File externalFilesDir;
    public File publicDir;
    public File cacheDir;

    public static FileStorage getInstance() {
        if (instance == null) {
            instance = new FileStorage();
        }
        return instance;
    }

    public final void init(Context ctx) {
        final String status = Environment.getExternalStorageState();
        // Storage counts as usable when it is mounted, or when it is built in and not removable
        // even though its state reports otherwise.
        boolean can_write = Environment.MEDIA_MOUNTED.equals(status) || !Environment.isExternalStorageRemovable();
        if (can_write) {
            externalFilesDir = ctx.getExternalFilesDir(null);
            ctx.getExternalCacheDir();
            publicDir = new File(Environment.getExternalStorageDirectory(), "gamedata");
            // The shared folder is created only on API 30 or later when the app has all-files
            // access. If mkdirs fails there, the folder moves under app-specific storage. In every
            // other case the shared path is kept as is and not created.
            if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                // fall back to app-specific storage when the shared directory cannot be created
                if (!publicDir.exists() && !publicDir.mkdirs()) {
                    publicDir = new File(ctx.getExternalFilesDir(null), "gamedata");
                }
            }
            AppUtils.logLong(text.Strings.builder("public dir: ").append(publicDir.getAbsolutePath()).toString());
        } else {
            // With both roots null, every baseDir and publicFile helper returns a relative path.
            externalFilesDir = null;
            publicDir = null;
        }

        ctx.getFilesDir();
        // Set whether or not external storage is usable, so getCacheFile works either way.
        cacheDir = ctx.getCacheDir();
    }

    public final File deviceFile(String fileName) {
        if (fileName == null) {
            return baseDir("device");
        } else {
            return new File(baseDir("device"), fileName);
        }
    }

    public final File macroFile(String fileName) {
        if (fileName == null) {
            // publicFile with a literal always returns a child of publicDir, so a null name here
            // returns publicDir/macro.
            return publicFile("macro");
        } else {
            return new File(publicFile("macro"), fileName);
        }
    }

    /**
     * Nested one level under the macro folder: publicDir/macro/saved, or
     * publicDir/macro/saved/fileName.
     */
    public final File savedFile(String fileName) {
        if (fileName == null) {
            return macroFile("saved");
        } else {
            return new File(macroFile("saved"), fileName);
        }
    }

    public final File configFile(String fileName) {
        if (fileName == null) {
            return publicFile("config");
        } else {
            return new File(publicFile("config"), fileName);
        }
    }

    public final File intensityFile(String fileName) {
        if (fileName == null) {
            return publicFile("intensity");
        } else {
            return new File(publicFile("intensity"), fileName);
        }
    }

    public final File weaponFile(String fileName) {
        if (fileName == null) {
            return baseDir("dl_weapons");
        } else {
            return new File(baseDir("dl_weapons"), fileName);
        }
    }

    public final File keyFile(String fileName) {
        if (fileName == null) {
            return baseDir("key");
        } else {
            return new File(baseDir("key"), fileName);
        }
    }
    public final File apkFile(String pkgName) {
        // A null pkgName returns externalFilesDir itself. Otherwise the result is the name
        // AppHelpers.concat builds from pkgName and ".apk", placed directly in externalFilesDir.
        return baseDir(pkgName == null ? null : AppHelpers.concat(pkgName, ".apk"));
    }

    public final File splashFile(String fileName) {
        if (fileName == null) {
            return baseDir("splash");
        } else {
            return new File(baseDir("splash"), fileName);
        }
    }

    /**
     * No null branch: a null fileName makes the File constructor throw NullPointerException.
     */
    public final File getCacheFile(String fileName) {
        return new File(cacheDir, fileName);
    }

    public final File publicFile(String fileName) {
        // No null branch either, so callers must pass a name. Every helper here passes a fixed
        // folder name.
        return new File(publicDir, fileName);
    }

    public final File baseDir(String fileName) {
        if (fileName == null) {
            return externalFilesDir;
        } else {
            return new File(externalFilesDir, fileName);
        }
    }

    /**
     * Resolves to publicDir/shared/sub, plus fileName when given; sub must not be null.
     */
    public final File sharedFile(String sub, String fileName) {
        if (fileName == null) {
            return new File(publicFile("shared"), sub);
        } else {
            return new File(new File(publicFile("shared"), sub), fileName);
        }
    }
}
