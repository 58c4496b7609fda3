package rootd;

import android.content.Context;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * STAND-IN for the phone's root daemon, the side of su that grants root once the user allows it
 * when the phone asks; this tree doesn't hold it. While it runs, root is granted: the file
 * that SU_GRANTED names (set for surefire in pom.xml) holds the port of its loopback listener, and
 * the su stand-in (stubs/bin/su) runs the script it is given. Stopped, the file is gone and su
 * refuses. On that port a root shell's app_process of com.ixvivel.input.server.InputServer
 * (rootd.InputServerProcess) asks with "START com.ixvivel.input.server.InputServer package", and
 * the daemon starts the input-server stand-in, as adbd.WirelessDebugging does for the ADB shell;
 * it answers "OK" or the error. start(context), stop().
 */
public final class RootDaemon {
    public static volatile RootDaemon instance;

    public final Context context;
    public final ServerSocket server;

    private RootDaemon(Context context) throws IOException {
        this.context = context;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("com.ixvivel.input.host", "127.0.0.1")), 0));
    }

    private static Path grant() {
        return Paths.get(System.getenv("SU_GRANTED"));
    }

    public static synchronized RootDaemon start(Context context) throws IOException {
        stop();
        final RootDaemon daemon = instance = new RootDaemon(context);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                daemon.serve();
            }
        }, "RootDaemon");
        thread.setDaemon(true);
        thread.start();
        Files.write(grant(), String.valueOf(daemon.server.getLocalPort()).getBytes(StandardCharsets.UTF_8));
        return daemon;
    }

    public static synchronized void stop() throws IOException {
        RootDaemon daemon = instance;
        instance = null;
        Files.deleteIfExists(grant());
        if (daemon != null) {
            daemon.server.close();
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                String answer = "unknown command";
                if (line != null && line.startsWith("START com.ixvivel.input.server.InputServer ")) {
                    InputServer.start(context, InputServer.PORT);
                    answer = "OK";
                }
                new PrintWriter(socket.getOutputStream(), true).println(answer);
            } catch (IOException e) {
                // closed, or the input server's port is taken
            }
        }
    }
}
