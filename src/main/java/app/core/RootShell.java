package app.core;

import android.content.Context;

import java.io.File;
import java.io.StringWriter;
import java.util.Collections;

import com.ixvivel.game.device.InputClient;

import io.vallelia.adb.ShellExecutor;

/**
 * Activation on a rooted phone: a root shell starts the input server with app_process from the
 * app's own APK, as the ADB shell does; the input client connects once it announces itself.
 */
public final class RootShell {
    public static RootShell instance;

    public static RootShell getInstance() {
        if (instance == null) {
            instance = new RootShell();
        }
        return instance;
    }

    /** A su binary is on the phone. */
    public boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(":")) {
                if (new File(dir, "su").canExecute()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the input server as root, in the background, and gives su's output. */
    public String activate() {
        Context context = InputClient.getInstance().context;
        String script = "export CLASSPATH=" + context.getApplicationInfo().sourceDir
                + "\nnohup app_process /system/bin --nice-name=input_server com.ixvivel.input.server.InputServer "
                + context.getPackageName() + " >/dev/null 2>&1 &";
        StringWriter output = new StringWriter();
        synchronized (ShellExecutor.lock) {
            ShellExecutor.execute(Collections.singletonList("su"), script, output);
        }
        InputClient.getInstance().connect(false);
        return output.toString().trim();
    }
}
