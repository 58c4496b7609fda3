package com.ixvivel.game.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.shared.Message2;
import app.transport.TransportSelector;
import io.vallelia.adb.AdbServiceDiscovery;
import shared.CommandPacket;

/**
 * The app's side of the input server, the separate privileged process that injects touches and
 * talks to the devices. Requests go over a TransportSelector (binder or socket), one at a time
 * on the single-thread executor, so replies stay in order; the server's events come back as
 * com.ixvivel.input.api.action.* broadcasts to the receiver, which keeps the screen, top app,
 * temperature and frame-rate state. pollTask pings the server on the main handler and connects
 * again after the server is gone. InputClient is this class under its other name.
 */
public final class InputClient {
    public static final String ACTION_STATE_CHANGED = "com.ixvivel.game.input_client.action.STATE_CHANGED";
    public static final String EXTRA_SENDER = "com.ixvivel.input.api.extra.SENDER";
    public static final String EXTRA_TOP_APP = "com.ixvivel.input.api.extra.TOP_APP";
    public static final String EXTRA_SCREEN_WIDTH = "com.ixvivel.input.api.extra.SCREEN_WIDTH";
    public static final String EXTRA_SCREEN_HEIGHT = "com.ixvivel.input.api.extra.SCREEN_HEIGHT";
    public static final String EXTRA_SCREEN_ROTATION = "com.ixvivel.input.api.extra.SCREEN_ROTATION";
    public static final String EXTRA_CPU_TEMP = "com.ixvivel.input.api.extra.CPU_TEMP";
    public static final String EXTRA_FPS = "com.ixvivel.input.api.extra.FPS";

    // command codes of CommandPacket
    public static final int CMD_SET_PARAM = 1;
    public static final int CMD_ENABLE_DEBUG = 2;
    public static final int CMD_REBOOT = 3;
    public static final int CMD_TOUCH_AT = 4;

    /** Ping interval while connected, and the delay of the next connect after a failed one. */
    public static final long POLL_INTERVAL = 2000;
    /** How long a caller waits for the reply of a request. */
    public static final long REPLY_TIMEOUT = 5000;

    public static InputClient instance;
    /** One thread: requests reach the server in the order they were made. */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public Context context;
    public Activity activity;
    public PowerManager powerManager;
    public Display display;
    public float cpuTemperature;
    public int frameRate;
    public String topApp;
    /** The short side of the screen, the long side, and the display's rotation. */
    public int screenWidth, screenHeight, screenRotation;
    public boolean inputServerStarted;
    /** The last HANDLE_ACTION broadcast. */
    public Intent lastAction;
    public AdbServiceDiscovery adbDiscovery;
    /** The wireless-debugging connect port found by adbDiscovery, or 0. */
    public int tcpipPort;
    /** True while no activity of the app is started (set by RaApplication). */
    public boolean autoConnect;
    public volatile TransportSelector transport;
    public Handler handler;

    public static InputClient getInstance() {
        if (instance == null) {
            synchronized (InputClient.class) {
                if (instance == null) {
                    instance = new InputClient();
                }
            }
        }
        return instance;
    }

    public final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (isConnected()) {
                executor.submit(new SendPlainTask(InputClient.this));
            } else {
                connect(false);
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // the same sender filter as Device.receiver: in activate mode the in-app manager's
            // broadcasts (2) are dropped, otherwise the server's (1)
            if (action.startsWith("com.ixvivel.input.api")) {
                int sender = intent.getIntExtra(EXTRA_SENDER, 0);
                if ((isActivateMode() && sender == 2) || (!isActivateMode() && sender == 1)) {
                    return;
                }
            }
            switch (action) {
                case "com.ixvivel.input.api.action.TOP_APP_CHANGED":
                    String app = intent.getStringExtra(EXTRA_TOP_APP);
                    topApp = app != null ? app : "";
                    break;
                case "com.ixvivel.input.api.action.SCREEN_CHANGED":
                    int width = intent.getIntExtra(EXTRA_SCREEN_WIDTH, screenWidth);
                    int height = intent.getIntExtra(EXTRA_SCREEN_HEIGHT, screenHeight);
                    // width is always the short side
                    screenWidth = Math.min(width, height);
                    screenHeight = Math.max(width, height);
                    screenRotation = intent.getIntExtra(EXTRA_SCREEN_ROTATION, screenRotation);
                    break;
                case "com.ixvivel.input.api.action.CPU_TEMP_CHANGED":
                    cpuTemperature = intent.getFloatExtra(EXTRA_CPU_TEMP, cpuTemperature);
                    break;
                case "com.ixvivel.input.api.action.FPS_CHANGED":
                    frameRate = intent.getIntExtra(EXTRA_FPS, frameRate);
                    break;
                case "com.ixvivel.input.api.action.HANDLE_ACTION":
                    lastAction = intent;
                    break;
                case "com.ixvivel.input.api.action.INPUT_SERVER_STARTED":
                    inputServerStarted = true;
                    connect(false);
                    break;
                case "android.intent.action.CONFIGURATION_CHANGED":
                    if (display != null) {
                        screenRotation = display.getRotation();
                    }
                    break;
                default:
                    return;
            }
            notifyStateChanged();
        }
    };

    /** Starts the first connect and the poll that keeps the connection. */
    public void connectInputServer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(pollTask);
        connect(false);
        handler.postDelayed(pollTask, POLL_INTERVAL);
    }

    /**
     * Opens the transport and says hello on the executor, unless connected. With wait, the caller
     * waits for the attempt and gets whether the client is connected after it.
     */
    public boolean connect(boolean wait) {
        java.util.concurrent.Future<Boolean> attempt = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (transport != null) {
                    return true;
                }
                try {
                    transport = new TransportSelector();
                } catch (IOException | UncheckedIOException e) {
                    return false;
                }
                Log.i("InputClient", "connected to input server");
                notifyStateChanged();
                return true;
            }
        });
        if (!wait) {
            return isConnected();
        }
        try {
            return attempt.get(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isConnected() {
        return transport != null;
    }

    /** Activated: the input server, started through ADB or root, is connected. */
    public boolean isActivated() {
        return isConnected();
    }

    /** Activate mode unless the user chose without-activate mode, where the app talks to the devices itself. */
    public boolean isActivateMode() {
        return context == null || !preferences().getBoolean("without_activate_mode", false);
    }

    /** Drops the connection after it failed; the poll connects again. */
    public void reset() {
        TransportSelector old = transport;
        transport = null;
        if (old != null) {
            try {
                old.close();
            } catch (RuntimeException e) {
                // the server is gone: nothing to close politely
            }
            Log.i("InputClient", "input server disconnected");
            notifyStateChanged();
        }
        if (handler != null) {
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, POLL_INTERVAL);
        }
    }

    /** Sends a packet and returns the server's reply; callers hold no lock, the transport's is taken here. */
    public static Message2 sendPacket(InputClient client, Message2 packet) throws IOException {
        TransportSelector selector = client.transport;
        if (selector == null) {
            throw new IOException("not connected");
        }
        try {
            synchronized (selector.lock) {
                return selector.transport.request(packet);
            }
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * Sends one command on the executor and waits for the reply's values; null when not
     * connected or when the request failed (the connection is then reset).
     */
    public int[] command(final int code, final int deviceId, final int[] values, final byte[] data, final String text) {
        Callable<int[]> request = new Callable<int[]>() {
            @Override
            public int[] call() {
                if (!isConnected()) {
                    return null;
                }
                try {
                    Message2 reply = sendPacket(InputClient.this, new CommandPacket(code, deviceId, values, data, text));
                    return reply instanceof CommandPacket ? ((CommandPacket) reply).values : null;
                } catch (IOException e) {
                    if (handler != null) {
                        handler.removeCallbacks(pollTask);
                    }
                    reset();
                    return null;
                }
            }
        };
        try {
            return executor.submit(request).get(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends the settings to the server; returns how many parameters the server holds, or -1. */
    public int setParam() {
        JSONObject params = new JSONObject(preferences().getAll());
        int[] reply = command(CMD_SET_PARAM, -1, null, null, params.toString());
        return reply != null && reply.length > 0 ? reply[0] : -1;
    }

    /** Turns on the server's debug output. */
    public boolean enableDebug() {
        return command(CMD_ENABLE_DEBUG, -1, null, null, null) != null;
    }

    /** Restarts the input server; the poll connects to the new one. */
    public boolean reboot() {
        return command(CMD_REBOOT, -1, null, null, null) != null;
    }

    /**
     * Has the server act on device id: a touch code and its value (51 reboots a mouse, 53
     * restores it, 56 resets it). Returns how many the server has taken, or -1.
     */
    public int sendTouchAt(int id, int code, int value) {
        int[] reply = command(CMD_TOUCH_AT, id, new int[]{code, value}, null, null);
        return reply != null && reply.length > 0 ? reply[0] : -1;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /** The width of the screen as it is turned now. */
    public int getRotatedWidth() {
        return screenRotation % 2 == 0 ? screenWidth : screenHeight;
    }

    public int getRotatedHeight() {
        return screenRotation % 2 == 0 ? screenHeight : screenWidth;
    }

    public Context getContext() {
        return context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("ixvivel_pref", 0);
    }

    private void notifyStateChanged() {
        if (context != null) {
            context.sendBroadcast(new Intent(ACTION_STATE_CHANGED));
        }
    }
}
