package adbd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.ixvivel.input.server.InputServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the phone's wireless debugging (adbd over Wi-Fi), which is not in this tree
 * and is not rebuilt here. Like the real service it offers a pairing port, open while
 * the pairing-code dialog shows its six-digit code, and a connect port, and announces both
 * through NSD as _adb-tls-pairing._tcp and _adb-tls-connect._tcp. In plain text lines: "PAIR
 * code" pairs when the code is right; "SHELL command" on the connect port runs for a paired
 * client, where the one command it knows, app_process of com.ixvivel.input.server.InputServer,
 * starts the input-server stand-in. Each request gets one line back: "OK" or the error.
 * start(context, code), stop().
 */
public final class WirelessDebugging {
    public static volatile WirelessDebugging instance;

    public final Context context;
    public final String code;
    public final ServerSocket pairing;
    public final ServerSocket connect;
    public volatile boolean paired;

    private WirelessDebugging(Context context, String code) throws IOException {
        this.context = context;
        this.code = code;
        InetAddress host = InetAddress.getByName(System.getProperty("com.ixvivel.input.host", "127.0.0.1"));
        pairing = new ServerSocket();
        pairing.bind(new InetSocketAddress(host, 0));
        connect = new ServerSocket();
        connect.bind(new InetSocketAddress(host, 0));
    }

    public static synchronized WirelessDebugging start(Context context, String code) throws IOException {
        stop();
        WirelessDebugging service = instance = new WirelessDebugging(context, code);
        service.serve(service.pairing);
        service.serve(service.connect);
        NsdManager nsd = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        nsd.registerService(service.info("_adb-tls-pairing._tcp", service.pairing.getLocalPort()), NsdManager.PROTOCOL_DNS_SD, service.registration);
        nsd.registerService(service.info("_adb-tls-connect._tcp", service.connect.getLocalPort()), NsdManager.PROTOCOL_DNS_SD, service.registration);
        return service;
    }

    public static synchronized void stop() {
        WirelessDebugging service = instance;
        instance = null;
        if (service != null) {
            try {
                service.pairing.close();
                service.connect.close();
            } catch (IOException ignored) {
            }
        }
    }

    private NsdServiceInfo info(String type, int port) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("adb-stand-in");
        info.setServiceType(type);
        info.setPort(port);
        return info;
    }

    private final NsdManager.RegistrationListener registration = new NsdManager.RegistrationListener() {
        @Override
        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) { }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) { }

        @Override
        public void onServiceRegistered(NsdServiceInfo serviceInfo) { }

        @Override
        public void onServiceUnregistered(NsdServiceInfo serviceInfo) { }
    };

    private void serve(final ServerSocket server) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        new PrintWriter(socket.getOutputStream(), true).println(answer(server, line != null ? line : ""));
                    } catch (IOException e) {
                        // closed, or the client went away
                    }
                }
            }
        }, "WirelessDebugging");
        thread.setDaemon(true);
        thread.start();
    }

    private String answer(ServerSocket server, String line) throws IOException {
        if (server == pairing) {
            if (!line.equals("PAIR " + code)) {
                return "wrong pairing code";
            }
            paired = true;
            return "OK";
        }
        if (!paired) {
            return "not paired";
        }
        if (line.startsWith("SHELL ") && line.contains(" com.ixvivel.input.server.InputServer ")) {
            InputServer.start(context, InputServer.PORT);
            return "OK";
        }
        return "unknown command";
    }
}
