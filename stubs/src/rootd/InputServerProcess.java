package rootd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * STAND-IN for the input server's process as a root shell starts it: stubs/bin/app_process runs
 * this class for com.ixvivel.input.server.InputServer. The input server's stand-in runs in the
 * app's host, so this asks the root-daemon stand-in there (rootd.RootDaemon, whose port the file
 * that SU_GRANTED names holds) to start it, with one line "START" and its arguments (the class
 * and the package), and prints the answer. It runs in its own JVM, so it uses no Android classes.
 */
public final class InputServerProcess {
    public static void main(String[] args) {
        String host = System.getProperty("com.ixvivel.input.host", "127.0.0.1");
        try {
            int port = Integer.parseInt(new String(Files.readAllBytes(Paths.get(System.getenv("SU_GRANTED"))), StandardCharsets.UTF_8).trim());
            try (Socket socket = new Socket(host, port)) {
                new PrintWriter(socket.getOutputStream(), true).println("START " + String.join(" ", args));
                System.out.println(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
            }
        } catch (IOException | RuntimeException e) {
            System.out.println(e.toString());
        }
    }
}
