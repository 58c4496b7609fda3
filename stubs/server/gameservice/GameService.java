package gameservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's game service (the HTTP server app/core/ServerUrls, AccountManager,
 * LoginActivity, RegisterActivity, BoundDevicesActivity and Version talk to), which can't be had
 * here. It runs on loopback and keeps its own state: sessions (PHPSESSID cookie), the SMS code it
 * generated for each mobile number (a test reads it with {@link #code}), accounts with their
 * passwords, bound devices, configs and assist time, and the device reports it received. Every
 * reply is computed from that state and the request, in the words the app's code checks for.
 * Sign-in is a plain stand-in: no SMS is sent, the code only lives here. It also keeps the
 * weapon-intensity presets uploaded to intensity.php, and lists them per game.
 *
 * Start it with {@link #start()} (returns the port) and point the app at it with
 * {@code ServerUrls.server = "http://127.0.0.1:" + port}; {@link #stop()} ends it.
 */
public final class GameService {
    /** ServerUrls.SIGN_KEY: signed URLs carry t = Base64(HmacSHA256(key + s, "?" + query up to "&t=")). */
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    private static final int BOUND_MAX_DURATION = 604800;

    private static HttpServer server;
    private static final SecureRandom random = new SecureRandom();

    /** session id -> mobile number of the signed-in account, "" while nobody is signed in. */
    private static final Map<String, String> sessions = new HashMap<>();
    /** mobile number -> the last code generated for it. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The uploaded config files (config.php, intensity.php, macro.php) by type + key. */
    private static final Map<String, String> uploads = new HashMap<>();
    /** share code -> {intensity preset, off the list, one-time} (intensity.php) */
    private static final Map<String, Object[]> intensities = new LinkedHashMap<>();
    /** The device.php and bind_device.php (action s/u) reports, as their raw queries. */
    public static final List<String> reports = new ArrayList<>();

    public static final class Account {
        public final String mobile;
        public String password;
        public final int code;
        public long usedAssist = 0;
        public long totalAssist = 3600000;
        /** address -> {name, bound time in seconds} */
        public final Map<String, Object[]> boundDevices = new LinkedHashMap<>();
        public final List<JSONObject> configs = new ArrayList<>();
        public final List<JSONObject> shared = new ArrayList<>();

        Account(String mobile, String password, int code) {
            this.mobile = mobile;
            this.password = password;
            this.code = code;
        }
    }

    public static synchronized int start() throws IOException {
        if (server == null) {
            sessions.clear();
            codes.clear();
            accounts.clear();
            reports.clear();
            uploads.clear();
            listed.clear();
            firmwares.clear();
            files.clear();
            version = null;
            weaponData.clear();
            macros.clear();
            intensities.clear();
            questions.clear();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", GameService::handle);
            server.createContext("/firmware/", GameService::firmwareFile);
            // files are sent at a network's pace, beside the other requests
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The code this service generated for a mobile number (what the SMS would carry), or null. */
    public static synchronized String code(String mobile) {
        return codes.get(mobile);
    }

    public static synchronized Account account(String mobile) {
        return accounts.get(mobile);
    }

    /** Ends a session on the service's side, as when it expires; its next request is refused. */
    public static synchronized void endSession(String sessionId) {
        sessions.remove(sessionId);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/files/")) {
            sendFile(exchange);
            return;
        }
        String reply;
        int status = 200;
        try {
            synchronized (GameService.class) {
                reply = reply(exchange);
            }
            if (reply == null) {
                status = 403;
                reply = "bad signature";
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String reply(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> q = parse(rawQuery);
        String session = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.startsWith("PHPSESSID=")) {
            session = cookie.substring("PHPSESSID=".length());
        }
        if (path.equals("/faq/api.php")) {
            // the FAQ is asked unsigned: QuestionActivity sends its address as written
            return faq(q);
        }
        boolean member = path.contains("/member/");

        if (!member || endpoint.equals("session.php")) {
            // signed endpoints
            if (!signed(rawQuery)) {
                return null;
            }
            switch (endpoint) {
                case "session.php":
                    String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                    sessions.put(id, "");
                    return id;
                case "device.php":
                case "bind_device.php":
                    reports.add(endpoint + "?" + rawQuery);
                    return "ok";
                case "res.php":
                    return weaponData.containsKey(q.get("p")) ? weaponData.get(q.get("p")).toString() : "";
                case "macro.php":
                    // the published macros of a device are listed; shared and private ones are the account's, as configs
                    if (!"1".equals(q.get("share")) && !"1".equals(q.get("private")) && !uploads.containsKey("m" + q.getOrDefault("key", ""))) {
                        return macro(exchange, q);
                    }
                case "intensity.php":
                    // the presets of a game are listed and shared by code; private ones (and their downloads) are the account's, as configs
                    if (endpoint.equals("intensity.php") && !"1".equals(q.get("private")) && !uploads.containsKey("i" + q.getOrDefault("key", ""))) {
                        return intensity(exchange, q);
                    }
                case "config.php":
                    return file(exchange, endpoint.substring(0, 1), q, session == null ? null : accounts.get(sessions.get(session)));
                case "version.php":
                    if (version != null) {
                        return version.toString();
                    }
                    // Nothing newer is published: the reply names the version the client runs.
                    return new JSONObject().put("code", Integer.parseInt(q.getOrDefault("code", "0")))
                            .put("name", q.getOrDefault("name", "")).put("mandatory", 0).put("log", "")
                            .put("time", System.currentTimeMillis() / 1000).toString();
                case "firmware.php":
                    return firmwareReply(exchange, q.getOrDefault("devName", ""));
                default:
                    return "";
            }
        }

        if (session == null || !sessions.containsKey(session)) {
            // verify.php's refusal; the other member endpoints ask the app to log out
            return endpoint.equals("verify.php") ? "failed" : endpoint.equals("send_sms.php") || endpoint.endsWith("_account.php") ? "session error" : "logout";
        }
        String mobile = q.getOrDefault("mobile", "");
        switch (endpoint) {
            case "send_sms.php": {
                if (!validMobile(mobile)) {
                    return "mobile error";
                }
                if ("login".equals(q.get("role")) && !accounts.containsKey(mobile)) {
                    return "mobile not registered error";
                }
                codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return "ok";
            }
            case "reg_account.php": {
                if (!validMobile(mobile)) {
                    return "mobile error";
                }
                String code = codes.get(mobile);
                if (code == null || !code.equals(q.get("mobileCode"))) {
                    return "mobile code error";
                }
                String password = q.getOrDefault("password", "");
                if (!password.matches("^.{6,20}$")) {
                    return "password error";
                }
                if (!password.equals(q.get("repeatPassword"))) {
                    return "repeat password error";
                }
                Account account = accounts.get(mobile);
                if ("1".equals(q.get("reset"))) {
                    if (account == null) {
                        return "mobile not registered error";
                    }
                    account.password = password;
                } else {
                    if (account != null) {
                        return "mobile registered error";
                    }
                    accounts.put(mobile, new Account(mobile, password, 1000 + accounts.size()));
                }
                codes.remove(mobile);
                sessions.put(session, mobile);
                return "ok";
            }
            case "login_account.php": {
                if (!validMobile(mobile)) {
                    return "mobile error";
                }
                Account account = accounts.get(mobile);
                if (account == null) {
                    return "mobile not registered error";
                }
                String code = q.getOrDefault("mobileCode", "");
                String password = q.getOrDefault("password", "");
                if (code.isEmpty() && password.isEmpty()) {
                    return "account error";
                }
                if (!code.isEmpty() && !code.equals(codes.get(mobile))) {
                    return "mobile code error";
                }
                if (!password.isEmpty() && !password.equals(account.password)) {
                    return "password error";
                }
                codes.remove(mobile);
                sessions.put(session, mobile);
                return "ok";
            }
        }

        Account account = accounts.get(sessions.get(session));
        if (account == null) {
            return endpoint.equals("verify.php") ? "failed" : "logout";
        }
        long now = System.currentTimeMillis() / 1000;
        String address = q.getOrDefault("address", "");
        switch (endpoint) {
            case "verify.php": {
                JSONArray bound = new JSONArray();
                for (Map.Entry<String, Object[]> e : account.boundDevices.entrySet()) {
                    long boundTime = (Long) e.getValue()[1];
                    bound.put(new JSONObject().put("address", e.getKey()).put("name", e.getValue()[0])
                            .put("bound_time", boundTime).put("bound_duration", now - boundTime));
                }
                return new JSONObject().put("mobile", account.mobile).put("name", "").put("code", account.code)
                        .put("channel", 1).put("total_assist", account.totalAssist).put("used_assist", account.usedAssist)
                        .put("bound_max_duration", BOUND_MAX_DURATION).put("bound_device", bound)
                        .put("config", new JSONArray(account.configs)).put("shared", new JSONArray(account.shared))
                        .put("now", now).toString();
            }
            case "bind_device.php": {
                String name = q.get("name");
                if (address.isEmpty() || name == null || name.isEmpty()) {
                    return "failed";
                }
                for (Account other : accounts.values()) {
                    Object[] device = other.boundDevices.get(address);
                    // an expired binding of this account may be renewed
                    if (device != null && (other != account || now - (Long) device[1] <= BOUND_MAX_DURATION)) {
                        return "already bound";
                    }
                }
                account.boundDevices.put(address, new Object[]{name, now});
                return "ok";
            }
            case "unbind_device.php":
                return account.boundDevices.remove(address) == null ? "not bound" : "ok";
            case "delete_config.php":
            case "reset_config.php":
                for (List<JSONObject> list : List.of(account.configs, account.shared)) {
                    for (JSONObject config : list) {
                        if (config.optString("_key").equals(q.get("key")) && config.optString("type").equals(q.get("type"))) {
                            if (endpoint.equals("delete_config.php")) {
                                list.remove(config);
                                // its file goes too: the code no longer downloads, nor does the game's list show it
                                listed.remove(q.get("type") + q.get("key"));
                                uploads.remove(q.get("type") + q.get("key"));
                            } else {
                                config.put("downloaded", 0);
                            }
                            return "ok";
                        }
                    }
                }
                return "failed";
            case "assist_time.php":
                account.usedAssist = Long.parseLong(q.getOrDefault("t", "0"));
                return "ok";
            default:
                return "failed";
        }
    }

    /**
     * An upload (POST, the file as body) is kept under a new key: with private=1 in the account's
     * configs, else with share=1 in its shared configs (one_time as asked), else only by its key;
     * the reply is OK|key. A download (share=1&key=) replies the file as a one-element array, or
     * an empty one when there is none or a one-time share was already downloaded; each download of
     * a shared file counts. A GET without key lists game p's uploads that are neither private nor
     * one-time shares (the configs the overlay's import panel downloads).
     */
    private static String file(HttpExchange exchange, String type, Map<String, String> q, Account account) throws Exception {
        if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject file = new JSONObject(body);
            boolean isPrivate = "1".equals(q.get("private"));
            boolean shared = !isPrivate && "1".equals(q.get("share"));
            if (account == null && (isPrivate || shared)) {
                return "logout";
            }
            String key = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            uploads.put(type + key, body);
            if (!isPrivate && !(shared && "1".equals(q.get("one_time")))) {
                listed.add(type + key);
            }
            String pkg = file.optString("package", file.optString("packageName"));
            JSONObject entry = new JSONObject().put("package", pkg).put("app_name", file.optString("app_name", pkg))
                    .put("deviceName", file.optString("deviceName")).put("type", type).put("name", file.optString("name"))
                    .put("author", file.optString("author")).put("description", file.optString("description"))
                    .put("_key", key).put("_time", System.currentTimeMillis() / 1000)
                    .put("one_time", shared && "1".equals(q.get("one_time")) ? 1 : 0).put("downloaded", 0)
                    .put("locked", file.optInt("locked")).put("boundAddress", file.optString("boundAddress"));
            if (isPrivate) {
                account.configs.add(entry);
            } else if (shared) {
                account.shared.add(entry);
            }
            return "OK|" + key;
        }
        if (!q.containsKey("key")) {
            // the game's list (p): its uploads that are neither private nor one-time shares
            JSONArray list = new JSONArray();
            for (String listedKey : listed) {
                JSONObject listedFile = new JSONObject(uploads.get(listedKey));
                if (listedKey.startsWith(type) && listedFile.optString("package").equals(q.getOrDefault("p", ""))) {
                    list.put(listedFile);
                }
            }
            return list.toString();
        }
        String key = q.getOrDefault("key", "");
        String body = uploads.get(type + key);
        if (body == null || !"1".equals(q.get("share"))) {
            return "[]";
        }
        for (Account owner : accounts.values()) {
            for (JSONObject entry : owner.shared) {
                if (entry.optString("_key").equals(key) && entry.optString("type").equals(type)) {
                    if (entry.optInt("one_time") == 1 && entry.optInt("downloaded") > 0) {
                        return "[]";
                    }
                    entry.put("downloaded", entry.optInt("downloaded") + 1);
                }
            }
        }
        return "[" + body + "]";
    }

    /**
     * intensity.php: a POST stores the weapon-intensity preset of its body for game p and answers
     * "OK|" and the preset's new share code; a shared (share=1) or private one stays off the
     * game's list, a one_time one is handed out once. A GET with key answers that preset (in an array, empty when there is none);
     * a GET with p answers the game's listed presets.
     */
    private static String intensity(HttpExchange exchange, Map<String, String> q) throws Exception {
        if (exchange.getRequestMethod().equals("POST")) {
            JSONObject preset = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (preset.optString("name").trim().isEmpty() || !q.containsKey("p")) {
                return "failed";
            }
            String key = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            preset.put("key", key).put("packageName", q.get("p")).put("time", System.currentTimeMillis() / 1000);
            intensities.put(key, new Object[]{preset, "1".equals(q.get("share")) || "1".equals(q.get("private")), "1".equals(q.get("one_time"))});
            return "OK|" + key;
        }
        JSONArray reply = new JSONArray();
        if (q.containsKey("key")) {
            Object[] stored = intensities.get(q.get("key"));
            if (stored != null) {
                reply.put(stored[0]);
                if ((Boolean) stored[2]) {
                    intensities.remove(q.get("key"));
                }
            }
        } else {
            for (Object[] stored : intensities.values()) {
                JSONObject preset = (JSONObject) stored[0];
                if (!(Boolean) stored[1] && preset.optString("packageName").equals(q.get("p"))) {
                    reply.put(preset);
                }
            }
        }
        return reply.toString();
    }

    /** The titles of the questions published to the FAQ, in the order published. */
    private static final List<String> questions = new ArrayList<>();

    /** Publishes a question to the FAQ (faq/api.php): listed as popular, and found by a search. */
    public static synchronized void publishQuestion(String title) {
        questions.add(title);
    }

    /**
     * faq/api.php: action=faqs (filter=popular) lists the published questions, action=search
     * those whose title holds q in any case; each as its title, without an answer.
     */
    private static String faq(Map<String, String> q) throws Exception {
        String word = "search".equals(q.get("action")) ? q.getOrDefault("q", "").toLowerCase() : "";
        JSONArray reply = new JSONArray();
        for (String title : questions) {
            if (title.toLowerCase().contains(word)) {
                reply.put(new JSONObject().put("title", title));
            }
        }
        return reply.toString();
    }

    private static boolean validMobile(String mobile) {
        return mobile.matches("^1[0-9]{10}$") || mobile.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$");
    }

    /** t is the last parameter and is sent without URL encoding. */
    private static boolean signed(String rawQuery) throws Exception {
        int at = rawQuery == null ? -1 : rawQuery.lastIndexOf("&t=");
        if (at < 0) {
            return false;
        }
        String query = "?" + rawQuery.substring(0, at);
        String s = parse(rawQuery.substring(0, at)).getOrDefault("s", "");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((SIGN_KEY + s).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String t = Base64.getEncoder().encodeToString(mac.doFinal(query.getBytes(StandardCharsets.UTF_8)));
        return t.equals(rawQuery.substring(at + 3));
    }

    private static Map<String, String> parse(String rawQuery) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    // Firmware: what firmware.php publishes for each device name, and the images it serves

    /** A published firmware revision; image is null when the service names a file it doesn't hold. */
    public static final class Firmware {
        public final String devName;
        public final int code;
        public final String name;
        public final String log;
        public final int mandatory;
        public final byte[] image;
        public final long time = System.currentTimeMillis() / 1000;

        public Firmware(String devName, int code, String name, String log, int mandatory, byte[] image) {
            this.devName = devName;
            this.code = code;
            this.name = name;
            this.log = log;
            this.mandatory = mandatory;
            this.image = image;
        }

        String fileName() {
            return devName + ".v" + name + ".zip";
        }
    }

    /** device name -> its newest published firmware */
    private static final Map<String, Firmware> firmwares = new HashMap<>();

    public static synchronized void publishFirmware(Firmware firmware) {
        firmwares.put(firmware.devName, firmware);
    }

    /** The newest firmware for the device name, as Dfu.RevisionInfo reads it; "" when there is none. */
    private static String firmwareReply(HttpExchange exchange, String devName) throws Exception {
        Firmware firmware = firmwares.get(devName);
        if (firmware == null) {
            return "";
        }
        InetSocketAddress local = exchange.getLocalAddress();
        String url = new java.net.URI("http", null, local.getAddress().getHostAddress(), local.getPort(),
                "/firmware/" + firmware.fileName(), null, null).toASCIIString();
        byte[] image = firmware.image != null ? firmware.image : new byte[0];
        return new JSONObject().put("log", firmware.log).put("code", firmware.code)
                .put("md5", firmware.image != null ? md5(image) : "").put("name", firmware.name)
                .put("time", firmware.time).put("length", image.length).put("url", url)
                .put("devName", firmware.devName).put("mandatory", firmware.mandatory).toString();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** GET /firmware/<devName>.v<name>.zip: the image, or 404 when the service holds no such file. */
    private static void firmwareFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        byte[] image = null;
        synchronized (GameService.class) {
            for (Firmware firmware : firmwares.values()) {
                if (firmware.image != null && firmware.fileName().equals(fileName)) {
                    image = firmware.image;
                }
            }
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (image.length - 1) + "/" + image.length);
        }
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : image.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(image, from, image.length - from);
            }
        }
    }

    // ---- files: the APKs and the weapon archive, served at a network's pace; the published app version ----

    /** name under /files/ -> body. */
    private static final Map<String, byte[]> files = new HashMap<>();
    /** What version.php answers once a newer version is published; null: the version the client runs. */
    private static JSONObject version;
    /** Bytes a second a file is sent at, so a download can be followed and paused. */
    public static int rate = 256 * 1024;

    /** Serves body under /files/name (a null body: no longer served); returns its address. */
    public static synchronized String serve(String name, byte[] body) {
        files.put(name, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    /**
     * Builds a small APK of the package (a zip holding a manifest naming it and size bytes of
     * data) and serves it as name.
     */
    public static String serveApk(String name, String pkg, int size) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + pkg + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
            byte[] data = new byte[size];
            random.nextBytes(data);
            zip.setLevel(0);
            zip.write(data);
        }
        return serve(name, bytes.toByteArray());
    }

    /** Publishes a newer app version: its APK is served, version.php announces it. */
    public static void publishVersion(int code, String name, int mandatory) throws Exception {
        String url = serveApk("com.ixvivel.game-" + name + ".apk", "com.ixvivel.game", 64 * 1024);
        byte[] apk = files.get(url.substring(url.lastIndexOf('/') + 1));
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(apk)) {
            md5.append(String.format("%02x", b));
        }
        synchronized (GameService.class) {
            version = new JSONObject().put("code", code).put("name", name).put("mandatory", mandatory)
                    .put("log", "<b>" + name + "</b>").put("time", System.currentTimeMillis() / 1000)
                    .put("length", apk.length).put("md5", md5).put("url", url);
        }
    }

    /** What res.php answers for each game (p) whose weapon data is published. */
    private static final Map<String, JSONObject> weaponData = new HashMap<>();

    /**
     * Publishes weapon data of the code for the game on res.php: an archive with the game's
     * config.json (weapon i, from 1, of the names given; two sensitivities, squat and prone, which
     * with standing are the stances an intensity is set for; no phone profile; the bag layout of a
     * screen without one, whose title hash is the game name's), and in game/WxH/ the detector's
     * templates drawn here: i.png, a binarised icon (white on black: the top rows, the left
     * columns and a bar whose place is the weapon's, so that each differs from the others by a
     * good part of its pixels), and sight template s1.png, a solid grey square.
     */
    public static void publishWeaponData(int code, String game, int w, int h, String... weapons) throws Exception {
        publishWeaponData(code, game, w, h, weapons, new String[4][0]);
    }

    /**
     * The same with the accessories named, {sights, butts, grips, muzzles} (accessory i, from 0, of
     * each), whose hash lists in both weapon slots of the bag layout (regions 0 sight, 2 muzzle,
     * 3 grip, 5 butt, 7 weapon) hold one hash per accessory or weapon, empty: not calibrated.
     */
    public static void publishWeaponData(int code, String game, int w, int h, String[] weapons, String[][] accessories) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            JSONArray list = new JSONArray();
            int width = Math.max(24, 12 + 4 * weapons.length);
            for (int i = 0; i <= weapons.length; i++) {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(i == 0 ? 16 : width, i == 0 ? 16 : 12, java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < image.getWidth(); x++) {
                    for (int y = 0; y < image.getHeight(); y++) {
                        boolean white = y < 3 || x < 3 || (x >= 7 + 4 * i && x < 10 + 4 * i && y > 5);
                        image.setRGB(x, y, i == 0 ? 0x404040 : white ? 0xFFFFFF : 0);
                    }
                }
                zip.putNextEntry(new java.util.zip.ZipEntry(game + "/" + w + "x" + h + "/" + (i == 0 ? "s1" : i) + ".png"));
                javax.imageio.ImageIO.write(image, "png", zip);
                if (i > 0) {
                    list.put(new JSONObject().put("id", i).put("name", weapons[i - 1]).put("assistIntensity", 50));
                }
            }
            zip.putNextEntry(new java.util.zip.ZipEntry(game + "/config.json"));
            JSONObject title = new JSONObject().put("hash", new JSONArray().put(Integer.toHexString(game.hashCode())))
                    .put("position", new JSONObject().put("left", 0).put("top", 0).put("right", 10).put("bottom", 10));
            JSONObject config = new JSONObject().put("weapons", list).put("phones", new JSONArray())
                    .put("sensitivities", new JSONArray().put(new JSONObject().put("id", 0).put("name", "squat"))
                            .put(new JSONObject().put("id", 1).put("name", "prone")));
            String[] kinds = {"sights", "butts", "grips", "muzzles"};
            for (int k = 0; k < 4; k++) {
                JSONArray items = new JSONArray();
                for (int i = 0; i < accessories[k].length; i++) {
                    items.put(new JSONObject().put("id", i).put("name", accessories[k][i]).put("shortName", accessories[k][i]));
                }
                config.put(kinds[k], items);
            }
            int[] counts = {accessories[0].length, 0, accessories[3].length, accessories[2].length, 0, accessories[1].length, 0, weapons.length};
            JSONArray slot = new JSONArray();
            for (int count : counts) {
                slot.put(new JSONObject().put("hash", new JSONArray(java.util.Collections.nCopies(count, ""))).put("position", title.get("position")));
            }
            JSONObject bag = new JSONObject().put("id", -1).put("title", title).put("first", slot).put("second", slot);
            zip.write(config.put("bags", new JSONArray().put(bag)).toString().getBytes(StandardCharsets.UTF_8));
        }
        String url = serve("weapons-" + code + ".zip", bytes.toByteArray());
        synchronized (GameService.class) {
            weaponData.put(game, new JSONObject().put("code", code).put("url", url));
        }
    }

    /** A GET of a served file, whole (200) or from a byte range (206); 404 for any other name. */
    private static void sendFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        synchronized (GameService.class) {
            body = files.get(path.substring("/files/".length()));
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = body.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = Integer.parseInt(ends[0]);
            if (!ends[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1]));
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            int chunk = Math.max(1, rate / 20);
            for (int at = from; at <= to; at += chunk) {
                out.write(body, at, Math.min(chunk, to + 1 - at));
                out.flush();
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (a pause, or it only wanted the length)
        }
    }

    /** The uploads (type + key) a game's list shows: neither private nor one-time shares. */
    private static final List<String> listed = new ArrayList<>();

    /** The macros uploaded to macro.php, each with its code, device (p) and share flag. */
    public static final List<JSONObject> macros = new ArrayList<>();

    /**
     * macro.php: a POST uploads the macro in its body and is answered "OK|code"; a GET lists the
     * published (not shared) macros of device p, or with key=code the macro shared under it.
     */
    private static String macro(HttpExchange exchange, Map<String, String> q) throws Exception {
        if (exchange.getRequestMethod().equals("POST")) {
            JSONObject macro = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String code = Integer.toString(100000 + macros.size() * 7919 % 900000, 36);
            macros.add(new JSONObject().put("code", code).put("p", q.getOrDefault("p", ""))
                    .put("share", q.getOrDefault("share", "0")).put("one_time", q.getOrDefault("one_time", "0")).put("macro", macro));
            return "OK|" + code;
        }
        JSONArray list = new JSONArray();
        for (JSONObject entry : macros) {
            boolean match = q.containsKey("key") ? entry.getString("code").equals(q.get("key"))
                    : entry.getString("p").equals(q.getOrDefault("p", "")) && entry.getString("share").equals("0");
            if (match) {
                list.put(entry.getJSONObject("macro"));
            }
        }
        return list.toString();
    }
}
