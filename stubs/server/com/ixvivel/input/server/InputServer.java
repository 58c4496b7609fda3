package com.ixvivel.input.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * app_process, which injects touches and talks to the controllers. That program is not in this
 * tree and is not rebuilt here. This stand-in listens on 127.0.0.1 at the port
 * SocketTransport connects to (64613), speaks Message2 frames with the Hello/Close handshake,
 * answers each request from its own state (parameters, injected touches, device MTUs and flags,
 * the mouse pointer) and sends the com.ixvivel.input.api.action.* broadcasts (SENDER 1) through
 * the given context when its state changes. Start it with start(context, port), stop it with
 * stop(); a reboot request restarts it the way the real server restarts.
 */
public final class InputServer {
    public static final int PORT = 64613;
    public static final int SENDER = 1;
    /** The firmware revision the devices this stand-in reports have. */
    public static final String REVISION = "1.0";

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
    /** What the game's bag screen shows as its title (the server saves its hash on SAVE_BAG_TITLE). */
    public String bagTitle = "";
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
            if (devices.containsKey(packet.code)) {
                // a file for a device: its firmware, to go over the device's OTA service
                startOta(packet.code, packet.text, packet.extra);
            }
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
                if (command.command == InputClient.CMD_SAVE_BAG_TITLE) {
                    // the title the game shows on its bag screen is saved: its hash goes to the app
                    broadcast(new Intent("com.ixvivel.input.api.action.BAG_TITLE")
                            .putExtra("com.ixvivel.input.api.extra.HASH", Integer.toHexString(bagTitle.hashCode())));
                }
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
            case InputClient.CMD_CRYOGEN:
            case InputClient.CMD_SHOT_TYPE:
                if (command.command == InputClient.CMD_MOUSE_REGIONS) {
                    setMouse(command.deviceId, command.values);
                }
                // what the app writes to a mouse for the PC it links to (type 12) goes on to the PC
                if (command.command == InputClient.CMD_WRITE_DEVICE && command.data != null && command.data.length > 2 && command.data[0] == 12) {
                    pc.PcHost.receive(command.data);
                }
                Map<Integer, CommandPacket> commands = deviceCommands.get(command.deviceId);
                if (commands == null) {
                    deviceCommands.put(command.deviceId, commands = new HashMap<>());
                }
                commands.put(command.command, command);
                return new CommandPacket(command.command, command.deviceId, commands.get(command.command).values, null, null);
            default:
                if (command.command >= InputClient.CMD_PROFILE && command.command <= InputClient.CMD_MOUSE_FACTOR
                        || command.command == InputClient.CMD_WHEEL_FACTOR || command.command == InputClient.CMD_MOUSE_TARGETED) {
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
        devices.put(command.deviceId, new Object[]{state, address, device != null && device.length > 2 ? device[2] : null});
        if (changed) {
            broadcastDeviceState(command.deviceId);
        }
        return new CommandPacket(command.command, command.deviceId, new int[]{state}, null, address);
    }

    private void broadcastDeviceState(int id) {
        Object[] device = devices.get(id);
        Intent intent = new Intent("com.ixvivel.input.api.action.DEV_STATE_CHANGED")
                .putExtra("com.ixvivel.input.api.extra.DEV_ID", id)
                .putExtra("com.ixvivel.input.api.extra.DEV_STATE", (Integer) device[0])
                .putExtra("com.ixvivel.input.api.extra.DEV_ADDRESS", (String) device[1])
                .putExtra("com.ixvivel.input.api.extra.DEV_MAC_ADDRESS", (String) device[1])
                .putExtra("com.ixvivel.input.api.extra.DEV_NAME", device.length > 2 && device[2] != null ? (String) device[2] : names.getOrDefault(id, ""))
                .putExtra("com.ixvivel.input.api.extra.DEV_REV_NAME", REVISION);
        int[] mouse = mice.get(id);
        if (mouse != null) {
            intent.putExtra("com.ixvivel.input.api.extra.DEV_RESOLUTION", mouse[0])
                    .putExtra("com.ixvivel.input.api.extra.DEV_POLLING_RATE", mouse[1])
                    .putExtra("com.ixvivel.input.api.extra.DEV_CPI_STEPS", java.util.Arrays.copyOfRange(mouse, 2, mouse.length));
        }
        // what a device reports of itself comes last, over the defaults above
        broadcast(withInfo(id, intent));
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
        // a server that reads the temperature supports it
        broadcast(new Intent("com.ixvivel.input.api.action.CPU_TEMP_SUPPORT_CHANGED")
                .putExtra(InputClient.EXTRA_SUPPORTED, true));
        broadcast(new Intent("com.ixvivel.input.api.action.CPU_TEMP_CHANGED")
                .putExtra(InputClient.EXTRA_CPU_TEMP, temperature));
    }

    public void setFrameRate(int fps) {
        frameRate = fps;
        broadcast(new Intent("com.ixvivel.input.api.action.FPS_CHANGED")
                .putExtra(InputClient.EXTRA_FPS, fps));
    }

    /** A device the server found or lost (state 0 off, 1 connecting, 2 connected), told to the app with its name. */
    public void reportDevice(int id, int state, String name, String address) {
        synchronized (this) {
            devices.put(id, new Object[]{state, address, name});
        }
        broadcast(new Intent("com.ixvivel.input.api.action.DEV_STATE_CHANGED")
                .putExtra("com.ixvivel.input.api.extra.DEV_ID", id)
                .putExtra("com.ixvivel.input.api.extra.DEV_STATE", state)
                .putExtra("com.ixvivel.input.api.extra.DEV_NAME", name)
                .putExtra("com.ixvivel.input.api.extra.DEV_ADDRESS", address)
                .putExtra("com.ixvivel.input.api.extra.DEV_MAC_ADDRESS", address)
                .putExtra("com.ixvivel.input.api.extra.DEV_REV_NAME", REVISION));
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

    // devices that report themselves (a controller, a mouse, a cooler), and what a mouse keeps

    /** The name each reported device gives. */
    public final Map<Integer, String> names = new HashMap<>();
    /** Each mouse's cpi, polling rate and cpi steps. */
    public final Map<Integer, int[]> mice = new HashMap<>();

    /** A device connects to the server and reports itself; a mouse with its cpi steps (else null). */
    public synchronized void reportDevice(int id, String name, String address, int[] cpiSteps) {
        names.put(id, name);
        if (cpiSteps != null) {
            int[] mouse = new int[2 + cpiSteps.length];
            mouse[0] = cpiSteps[0];
            mouse[1] = 500;
            System.arraycopy(cpiSteps, 0, mouse, 2, cpiSteps.length);
            mice.put(id, mouse);
        }
        // connecting, then connected, as a device is reported
        for (int state = 1; state <= 2; state++) {
            devices.put(id, new Object[]{state, address});
            broadcastDeviceState(id);
        }
    }

    /** A device with this name and address connects: the server reports it connecting, then connected. */
    public void reportDevice(int id, String name, String address) {
        reportDevice(id, name, address, null);
    }

    /** setMouseRegions: a cpi or polling rate of 0, or no steps, keeps the mouse's own. */
    private void setMouse(int id, int[] values) {
        int[] mouse = mice.get(id);
        if (mouse == null || values == null || values.length < 3) {
            return;
        }
        if (values.length > 3) {
            int[] steps = new int[values.length - 1];
            System.arraycopy(mouse, 0, steps, 0, 2);
            System.arraycopy(values, 3, steps, 2, values.length - 3);
            mice.put(id, mouse = steps);
        }
        mouse[0] = values[0] > 0 ? values[0] : mouse[0];
        mouse[1] = values[1] > 0 ? values[1] : mouse[1];
    }

    public synchronized int[] getMouse(int id) {
        return mice.get(id);
    }

    // Devices that say who they are, and the firmware update over a device's own OTA service

    /** What each device reports of itself (DEV_NAME, DEV_REV_NAME, DEV_REV_CODE, DEV_HW_CODE...). */
    public final Map<Integer, Bundle> deviceInfos = new HashMap<>();
    /** The firmware image each device has taken over its OTA service, once it has all blocks. */
    public final Map<Integer, byte[]> firmwareImages = new HashMap<>();

    /** A device in reach connects to the server: it reports its info, connecting (1), then connected (2). */
    public synchronized void connectDevice(int id, String address, Bundle info) {
        deviceInfos.put(id, info);
        for (int state = 1; state <= 2; state++) {
            deviceState(new CommandPacket(InputClient.CMD_CONNECT_DEVICE, id, null, null, address), state, address);
        }
    }

    private Intent withInfo(int id, Intent intent) {
        Bundle info = deviceInfos.get(id);
        return info != null ? intent.putExtras(info) : intent;
    }

    /**
     * The OTA as the server's BLE session runs it: the first 16 bytes of the file identify the
     * image, then the device asks for each block by its index and takes [index lo, index hi, data]
     * (the last block holds the rest);
     * every block is told to the app as DFU_CHANGED with its percent.
     */
    private void startOta(final int id, final String path, final int blockSize) {
        final byte[] firmware;
        try {
            firmware = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (IOException e) {
            return;
        }
        Thread ota = new Thread(new Runnable() {
            @Override
            public void run() {
                OtaDevice device = new OtaDevice(java.util.Arrays.copyOf(firmware, 16));
                int blocks = (firmware.length + blockSize - 1) / blockSize;
                broadcast(new Intent("com.ixvivel.input.api.action.DFU_CHANGED").putExtra(InputClient.EXTRA_DFU_PROGRESS, 0));
                for (int block = device.nextBlock(); block >= 0 && block < blocks; block = device.nextBlock()) {
                    byte[] data = new byte[Math.min(blockSize, firmware.length - block * blockSize) + 2];
                    data[0] = (byte) (block & 0xff);
                    data[1] = (byte) ((block >> 8) & 0xff);
                    System.arraycopy(firmware, block * blockSize, data, 2, data.length - 2);
                    device.write(data, blocks);
                    broadcast(new Intent("com.ixvivel.input.api.action.DFU_CHANGED")
                            .putExtra(InputClient.EXTRA_DFU_PROGRESS, (block + 1) * 100 / blocks));
                }
                synchronized (InputServer.this) {
                    firmwareImages.put(id, device.image.toByteArray());
                }
            }
        }, "InputServer-ota");
        ota.setDaemon(true);
        ota.start();
    }

    /**
     * STAND-IN for the device's side of the OTA service: it keeps the identify bytes, asks for the
     * blocks in order and stores each one it takes, until it holds them all.
     */
    static final class OtaDevice {
        final byte[] identify;
        final java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();
        int expected = 0;
        boolean done = false;

        OtaDevice(byte[] identify) {
            this.identify = identify;
        }

        int nextBlock() {
            return done ? -1 : expected;
        }

        void write(byte[] data, int blocks) {
            int block = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
            if (block == expected) {
                image.write(data, 2, data.length - 2);
                done = ++expected == blocks;
            }
        }
    }

    /** A key of the device is pressed: the server reports it (action 23) with the device's key code. */
    public void pressKey(int id, int code) {
        broadcast(new Intent("com.ixvivel.input.api.action.HANDLE_ACTION")
                .putExtra("com.ixvivel.input.api.extra.ACTION_NAME", 23)
                .putExtra("com.ixvivel.input.api.extra.ACTION_DATA", code)
                .putExtra("com.ixvivel.input.api.extra.ACTION_EXTRA", 2)
                .putExtra("com.ixvivel.input.api.extra.DEV_ID", id));
    }

    /**
     * A key of the device goes down or up. While the device's profile asks for its keys to be
     * reported (action 23), the app is told with HANDLE_ACTION; returns whether it was.
     */
    public boolean press(int id, int key, boolean down) {
        boolean report = false;
        for (CommandPacket mapping : getMappings(id)) {
            report |= mapping.command == InputClient.CMD_PROFILE && mapping.values.length > 1 && mapping.values[1] == 23;
        }
        if (report) {
            broadcast(new Intent("com.ixvivel.input.api.action.HANDLE_ACTION")
                    .putExtra("com.ixvivel.input.api.extra.DEV_ID", id)
                    .putExtra("com.ixvivel.input.api.extra.ACTION_NAME", 23)
                    .putExtra("com.ixvivel.input.api.extra.ACTION_DATA", key)
                    .putExtra("com.ixvivel.input.api.extra.ACTION_EXTRA", down ? 2 : 3));
        }
        return report;
    }
}
