package com.ixvivel.input.server;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.shared.CloseMessage;
import app.shared.HelloMessage;
import app.shared.Message2;
import com.ixvivel.game.device.InputClient;
import shared.CommandPacket;
import shared.FlagPacket;
import shared.FloatPacket;
import shared.IntPacket;
import shared.MouseInputEvent;
import shared.PlainPacket;
import shared.StringPacket;

/**
 * STAND-IN for the input server: the separate privileged process
 * com.ixvivel.input.server.InputServer that the app launches through ADB or root with
 * app_process, which injects touches and talks to the controllers. That program is not in the
 * first commit and is not rebuilt here. This stand-in listens on 127.0.0.1 at the port
 * SocketTransport connects to (64613), speaks Message2 frames with the Hello/Close handshake,
 * answers each request from its own state (parameters, injected touches, device MTUs and flags,
 * the mouse pointer) and sends the com.ixvivel.input.api.action.* broadcasts (SENDER 1) through
 * the given context when its state changes. Start it with start(context, port), stop it with
 * stop(); a reboot request restarts it the way the real server restarts.
 */
public final class InputServer {
    public static final int PORT = 64613;
    public static final int SENDER = 1;

    public static volatile InputServer instance;

    public final Context context;
    public final int port;
    public final ServerSocket serverSocket;
    public final List<Socket> sessions = new ArrayList<>();

    // state that the requests set and the replies read
    public final Map<String, Object> params = new HashMap<>();
    /** Each injected touch: device id, code, value. */
    public final List<int[]> touches = new ArrayList<>();
    public final Map<Integer, Integer> mtus = new HashMap<>();
    public final Map<Integer, Boolean> flags = new HashMap<>();
    public final Map<Integer, String> texts = new HashMap<>();
    public float floatValue;
    public boolean debug;
    public float pointerX, pointerY;
    /** The devices the server handles: id to {state, address}. */
    public final Map<Integer, Object[]> devices = new HashMap<>();
    /** The last command of each kind that each device got: id to (command code to command). */
    public final Map<Integer, Map<Integer, CommandPacket>> deviceCommands = new HashMap<>();
    /** The key mappings each device has (profiles, touches, swipes, regions...), in the order sent. */
    public final Map<Integer, List<CommandPacket>> mappings = new HashMap<>();

    // state that the broadcasts carry
    public String topApp = "";
    public int screenWidth, screenHeight, screenRotation;
    public float cpuTemperature;
    public int frameRate;

    private InputServer(Context context, int port) throws IOException {
        this.context = context;
        this.port = port;
        this.serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName(System.getProperty("com.ixvivel.input.host", "127.0.0.1")), port));
    }

    /** Starts the stand-in on 127.0.0.1:port and announces it with INPUT_SERVER_STARTED. */
    public static synchronized InputServer start(Context context, int port) throws IOException {
        stop();
        final InputServer server = new InputServer(context, port);
        instance = server;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "InputServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        server.broadcast(new Intent("com.ixvivel.input.api.action.INPUT_SERVER_STARTED"));
        return server;
    }

    /** Stops the running stand-in, dropping its sessions; clients see the connection end. */
    public static synchronized void stop() {
        InputServer server = instance;
        instance = null;
        if (server != null) {
            server.close();
        }
    }

    private void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (sessions) {
            for (Iterator<Socket> it = sessions.iterator(); it.hasNext(); ) {
                try {
                    it.next().close();
                } catch (IOException ignored) {
                }
                it.remove();
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (sessions) {
                sessions.add(socket);
            }
            Thread session = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "InputServer-session");
            session.setDaemon(true);
            session.start();
        }
    }

    /** One client: a reply for every frame, in order, until Close or the end of the stream. */
    private void serve(Socket socket) {
        boolean reboot = false;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                Message2 request = Message2.read(in);
                Message2 reply = answer(request);
                Message2.writeTo(reply, out);
                if (request instanceof CloseMessage) {
                    break;
                }
                if (request instanceof CommandPacket && ((CommandPacket) request).command == InputClient.CMD_REBOOT) {
                    reboot = true;
                    break;
                }
            }
        } catch (IOException | UncheckedIOException e) {
            // the client went away
        } finally {
            synchronized (sessions) {
                sessions.remove(socket);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        if (reboot) {
            try {
                start(context, port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private synchronized Message2 answer(Message2 request) {
        if (request instanceof HelloMessage || request instanceof CloseMessage || request instanceof PlainPacket) {
            return request;
        }
        if (request instanceof MouseInputEvent) {
            return new MouseInputEvent(pointerX, pointerY);
        }
        if (request instanceof IntPacket) {
            IntPacket packet = (IntPacket) request;
            mtus.put(packet.value, packet.flags);
            return new IntPacket(packet.value, mtus.get(packet.value));
        }
        if (request instanceof FloatPacket) {
            FloatPacket packet = (FloatPacket) request;
            floatValue = packet.value + packet.offset;
            return new FloatPacket(floatValue, 0f);
        }
        if (request instanceof FlagPacket) {
            FlagPacket packet = (FlagPacket) request;
            flags.put(packet.code, packet.enabled);
            return new FlagPacket(packet.code, packet.extra, flags.get(packet.code));
        }
        if (request instanceof StringPacket) {
            StringPacket packet = (StringPacket) request;
            texts.put(packet.code, packet.text);
            return new StringPacket(packet.code, texts.get(packet.code), packet.extra);
        }
        CommandPacket command = (CommandPacket) request;
        switch (command.command) {
            case InputClient.CMD_SET_PARAM:
                try {
                    JSONObject json = new JSONObject(command.text);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, json.get(key));
                    }
                } catch (JSONException e) {
                    return new CommandPacket(command.command, command.deviceId, new int[]{-1}, null, e.getMessage());
                }
                return new CommandPacket(command.command, command.deviceId, new int[]{params.size()}, null, null);
            case InputClient.CMD_ENABLE_DEBUG:
                debug = true;
                return new CommandPacket(command.command, command.deviceId, new int[]{1}, null, null);
            case InputClient.CMD_REBOOT:
                return new CommandPacket(command.command, command.deviceId, new int[]{1}, null, null);
            case InputClient.CMD_TOUCH_AT:
                touches.add(new int[]{command.deviceId, command.values[0], command.values[1]});
                return new CommandPacket(command.command, command.deviceId, new int[]{touches.size()}, null, null);
            case InputClient.CMD_CONNECT_DEVICE:
                return deviceState(command, 2, command.text);
            case InputClient.CMD_DISCONNECT_DEVICE:
                return deviceState(command, 0, command.text);
            case InputClient.CMD_SET_DEVICE_STATE:
                return deviceState(command, command.values[0], command.text);
            case InputClient.CMD_REMOVE_DEVICE:
                CommandPacket removed = deviceState(command, 0, command.text);
                devices.remove(command.deviceId);
                deviceCommands.remove(command.deviceId);
                return removed;
            case InputClient.CMD_DEVICE_STATE:
            case InputClient.CMD_HEARTBEAT:
                // the device's info, reported again
                Object[] device = devices.get(command.deviceId);
                if (device == null) {
                    return new CommandPacket(command.command, command.deviceId, new int[]{0}, null, null);
                }
                broadcastDeviceState(command.deviceId);
                return new CommandPacket(command.command, command.deviceId, new int[]{(Integer) device[0]}, null, (String) device[1]);
            case InputClient.CMD_HAND_MOVE_FACTOR:
            case InputClient.CMD_SIMULATOR_PARAM:
            case InputClient.CMD_PAUSE_SIMULATOR:
            case InputClient.CMD_LOGO_POS:
            case InputClient.CMD_FIXED_WEAPON:
            case InputClient.CMD_RELOAD_WEAPON:
            case InputClient.CMD_DETECT_ADJUST:
            case InputClient.CMD_CRYOGEN_AUTO_OFF:
            case InputClient.CMD_GRAB_GAME:
            case InputClient.CMD_EXTEND_VISION_REGION:
            case InputClient.CMD_SAVE_BAG_TITLE:
                // the server's own settings: kept under device -1 like the debug capture
            case InputClient.CMD_RESET_TOUCH:
                // the device's mappings are dropped; the key name is kept below
                if (command.command == InputClient.CMD_RESET_TOUCH) {
                    mappings.remove(command.deviceId);
                }
                // fall through
            case InputClient.CMD_WRITE_DEVICE:
            case InputClient.CMD_WRITE_RELAY:
            case InputClient.CMD_FAN_SPEED:
            case InputClient.CMD_LIGHT:
            case InputClient.CMD_DEBUG_COMMAND:
            case InputClient.CMD_MOUSE_REGIONS:
                Map<Integer, CommandPacket> commands = deviceCommands.get(command.deviceId);
                if (commands == null) {
                    deviceCommands.put(command.deviceId, commands = new HashMap<>());
                }
                commands.put(command.command, command);
                return new CommandPacket(command.command, command.deviceId, commands.get(command.command).values, null, null);
            default:
                if (command.command >= InputClient.CMD_PROFILE && command.command <= InputClient.CMD_MOUSE_FACTOR) {
                    List<CommandPacket> list = mappings.get(command.deviceId);
                    if (list == null) {
                        mappings.put(command.deviceId, list = new ArrayList<>());
                    }
                    list.add(command);
                    return new CommandPacket(command.command, command.deviceId, new int[]{list.size()}, null, null);
                }
                // a command this stand-in does not know: no values
                return new CommandPacket(command.command, command.deviceId, null, null, "unknown command");
        }
    }

    /** Sets a device's state and address, and tells the app when the state changed. */
    private CommandPacket deviceState(CommandPacket command, int state, String address) {
        Object[] device = devices.get(command.deviceId);
        boolean changed = device == null || (Integer) device[0] != state;
        devices.put(command.deviceId, new Object[]{state, address});
        if (changed) {
            broadcastDeviceState(command.deviceId);
        }
        return new CommandPacket(command.command, command.deviceId, new int[]{state}, null, address);
    }

    private void broadcastDeviceState(int id) {
        Object[] device = devices.get(id);
        broadcast(new Intent("com.ixvivel.input.api.action.DEV_STATE_CHANGED")
                .putExtra("com.ixvivel.input.api.extra.DEV_ID", id)
                .putExtra("com.ixvivel.input.api.extra.DEV_STATE", (Integer) device[0])
                .putExtra("com.ixvivel.input.api.extra.DEV_ADDRESS", (String) device[1]));
    }

    public synchronized Object getParam(String key) {
        return params.get(key);
    }

    public synchronized List<CommandPacket> getMappings(int deviceId) {
        List<CommandPacket> list = mappings.get(deviceId);
        return list != null ? new ArrayList<>(list) : new ArrayList<CommandPacket>();
    }

    public synchronized List<int[]> getTouches() {
        return new ArrayList<>(touches);
    }

    public synchronized int sessionCount() {
        synchronized (sessions) {
            return sessions.size();
        }
    }

    // state changes of the device and the game, each told to the app as the server tells it

    public void setTopApp(String packageName) {
        topApp = packageName;
        broadcast(new Intent("com.ixvivel.input.api.action.TOP_APP_CHANGED")
                .putExtra(InputClient.EXTRA_TOP_APP, packageName));
    }

    public void setScreen(int width, int height, int rotation) {
        screenWidth = width;
        screenHeight = height;
        screenRotation = rotation;
        broadcast(new Intent("com.ixvivel.input.api.action.SCREEN_CHANGED")
                .putExtra(InputClient.EXTRA_SCREEN_WIDTH, width)
                .putExtra(InputClient.EXTRA_SCREEN_HEIGHT, height)
                .putExtra(InputClient.EXTRA_SCREEN_ROTATION, rotation));
    }

    public void setCpuTemperature(float temperature) {
        cpuTemperature = temperature;
        broadcast(new Intent("com.ixvivel.input.api.action.CPU_TEMP_CHANGED")
                .putExtra(InputClient.EXTRA_CPU_TEMP, temperature));
    }

    public void setFrameRate(int fps) {
        frameRate = fps;
        broadcast(new Intent("com.ixvivel.input.api.action.FPS_CHANGED")
                .putExtra(InputClient.EXTRA_FPS, fps));
    }

    /**
     * The assist of a shot ran from start to end (uptime ms): told as ASSIST_START and ASSIST_END,
     * only while the app asked for the debug output (its assist-curve panel is shown).
     */
    public void assist(long start, long end) {
        if (!debug) {
            return;
        }
        broadcast(new Intent("com.ixvivel.input.api.action.ASSIST_START").putExtra("com.ixvivel.input.api.extra.TIME", start));
        broadcast(new Intent("com.ixvivel.input.api.action.ASSIST_END").putExtra("com.ixvivel.input.api.extra.TIME", end));
    }

    private void broadcast(final Intent intent) {
        intent.putExtra(InputClient.EXTRA_SENDER, SENDER);
        if (Looper.getMainLooper() == null) {
            return; // started before the app's process: nobody to tell yet
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
