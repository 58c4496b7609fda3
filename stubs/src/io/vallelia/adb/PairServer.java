package io.vallelia.adb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * STAND-IN for the pair client: the separate program that PairLauncher starts with app_process on
 * the phone, which pairs with the phone's wireless debugging (TLS with the pairing code), then
 * connects to its connect port and starts the input server from the app's APK through the ADB
 * shell. That program is not in this tree. This stand-in does the same steps against the
 * wireless-debugging stand-in (adbd.WirelessDebugging) with plain text lines, and prints "OK" or
 * what went wrong. Arguments: the package, and Base64 of the JSON array [pairing port, code,
 * connect port]. It runs in its own JVM (stubs/bin/app_process), so it uses no Android classes.
 */
public final class PairServer {
    public static void main(String[] args) {
        String json = new String(Base64.getDecoder().decode(args[1]), StandardCharsets.UTF_8);
        String[] values = json.replaceAll("[\\[\\]\"]", "").split(",");
        String host = System.getProperty("com.ixvivel.input.host", "127.0.0.1");
        try {
            String paired = request(host, Integer.parseInt(values[0].trim()), "PAIR " + values[1].trim());
            if (!"OK".equals(paired)) {
                System.out.println(paired);
                return;
            }
            System.out.println(request(host, Integer.parseInt(values[2].trim()),
                    "SHELL app_process /system/bin com.ixvivel.input.server.InputServer " + args[0]));
        } catch (IOException | RuntimeException e) {
            System.out.println(e.toString());
        }
    }

    private static String request(String host, int port, String line) throws IOException {
        try (Socket socket = new Socket(host, port)) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.println(line);
            String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return reply != null ? reply : "no reply";
        }
    }
}
