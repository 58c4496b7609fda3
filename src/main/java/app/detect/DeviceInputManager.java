package app.detect;

import android.content.Context;

import java.io.File;

/**
 * The in-process side of input handling, used when the input server does not run in activate mode.
 */
public final class DeviceInputManager {
    public static DeviceInputManager instance;

    public Context context;
    /**
     * The app's private data folder: logs and detector data go under it.
     */
    public File dataDir;

    public static DeviceInputManager getInstance() {
        if (instance == null) {
            instance = new DeviceInputManager();
        }
        return instance;
    }

    public final void init(Context ctx) {
        context = ctx;
        dataDir = ctx.getFilesDir();
    }
}
