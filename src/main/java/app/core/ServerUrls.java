/*
 * Builds signed request URLs for the game service. Most builders start from baseQuery (os, v and
 * the channel from GameSettings) and append device, screen and build fields, URL-encoding most of
 * them. They then add the current time in milliseconds through Log2.appendParam with "&s=", and
 * pass the endpoint and query to Log2.buildUrl with "&t=", followed by sign(query, seq). The
 * signature is an HMAC-SHA256 over the query, keyed by SIGN_KEY followed by the same timestamp, so
 * the server can recompute it from s. Every endpoint passes through url(), which can redirect all
 * requests to the server setting.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.Version;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import debug.Log2;

public final class ServerUrls {

    private static final String BASE_URL = "https://www.game-service.example/game/";

    /**
     * Where the service runs, as "scheme://host:port" (e.g. "http://127.0.0.1:8080"). Null keeps
     * the addresses written in the code. The launcher and the tests set it, or the system property
     * "game.server" does.
     */
    public static String server = System.getProperty("game.server");

    /**
     * Every service address in the code goes through here: with server set, its scheme and host
     * are replaced by server and the path and query are kept.
     */
    public static String url(String address) {
        if (server == null) {
            return address;
        }
        // The search for the path starts just past "://", so it finds the first '/' after the
        // host. For BASE_URL that is "/game/", so the result is server followed by "/game/". An
        // address with nothing after the host maps to server alone.
        int path = address.indexOf('/', address.indexOf("://") + 3);
        return path < 0 ? server : server + address.substring(path);
    }
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

    public static String baseQuery(int channel) {
        // The channel number ends the fixed query prefix, so each builder appends further
        // parameters with '&'.
        return AppHelpers.concat("?os=1&v=8&c=", channel);
    }

    public static String macroUrl(int w, int h, String device, boolean privated, String phone, boolean fast) {
        String query = "";
        try {
            if (device != null) {
                device = URLEncoder.encode(device, "UTF-8");
            }
            GameSettings settings = GameSettings.getInstance();
            // device is URL-encoded above, but phone goes in as given.
            query = baseQuery(settings.getChannel())
                    + "&cutout=" + (NotchDetector.hasNotch ? "1" : "0") + "&w=" + w + "&h=" + h + (device == null ? "" : "&p=" + device)
                    + "&share=" + (privated ? "1" : "0") + (phone == null ? "" : "&key=" + phone)
                    + "&one_time=" + (fast ? "1" : "0");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The same seq value is both the s parameter and part of the signing key, so the two must
        // come from this single call.
        String seq = String.valueOf(System.currentTimeMillis());
        query = Log2.appendParam(query, "&s=", seq);
        // sign receives the query after s has been appended, so the signature covers s but not t.
        return Log2.buildUrl(url(BASE_URL) + "macro.php", query, "&t=").append(sign(query, seq)).toString();
    }

    /**
     * Carries the same share, key and one_time fields as macroUrl, without screen size or cutout,
     * and adds a private flag and URL-encoded build brand, model and manufacturer.
     */
    public static String intensityUrl(String device, boolean privated, String phone, boolean fast, boolean disable_mcs) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String query = "";
        try {
            if (device != null) {
                device = URLEncoder.encode(device, "UTF-8");
            }
            brand = URLEncoder.encode(brand, "UTF-8");
            model = URLEncoder.encode(model, "UTF-8");
            manufacturer = URLEncoder.encode(manufacturer, "UTF-8");
            GameSettings settings = GameSettings.getInstance();
            query = baseQuery(settings.getChannel())
                    + (device == null ? "" : "&p=" + device)
                    + "&share=" + (privated ? "1" : "0") + (phone == null ? "" : "&key=" + phone) + "&one_time=" + (fast ? "1" : "0") + "&private=" + (disable_mcs ? "1" : "0")
                    + "&brand=" + brand
                    + "&model=" + model
                    + "&manufacturer=" + manufacturer
                    + "&sdk_int=" + Build.VERSION.SDK_INT;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String seq = String.valueOf(System.currentTimeMillis());
        query = Log2.appendParam(query, "&s=", seq);
        return Log2.buildUrl(url(BASE_URL) + "intensity.php", query, "&t=").append(sign(query, seq)).toString();
    }

    /**
     * Takes two device strings: device is sent as devName and device_ as p. Both are omitted when
     * null.
     */
    public static String configUrl(Context ctx, String device, int w, int h, String device_, boolean privated, String phone, boolean fast, boolean disable_mcs) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String query = "";
        try {
            if (device != null) {
                device = URLEncoder.encode(device, "UTF-8");
            }
            if (device_ != null) {
                device_ = URLEncoder.encode(device_, "UTF-8");
            }
            brand = URLEncoder.encode(brand, "UTF-8");
            model = URLEncoder.encode(model, "UTF-8");
            manufacturer = URLEncoder.encode(manufacturer, "UTF-8");
            String verName = Version.getVersionName(ctx);
            verName = URLEncoder.encode(verName, "UTF-8");
            int verCode = Version.getVersionCode(ctx);
            GameSettings settings = GameSettings.getInstance();
            query = baseQuery(settings.getChannel())
                    + "&cutout=" + (NotchDetector.hasNotch ? "1" : "0") + (device == null ? "" : ("&devName=" + device)) + "&w=" + w + "&h=" + h + (device_ == null ? "" : "&p=" + device_)
                    + "&share=" + (privated ? "1" : "0") + (phone == null ? "" : "&key=" + phone) + "&one_time=" + (fast ? "1" : "0") + "&private=" + (disable_mcs ? "1" : "0")
                    + "&brand=" + brand
                    + "&model=" + model
                    + "&manufacturer=" + manufacturer
                    + "&sdk_int=" + Build.VERSION.SDK_INT
                    + "&activated=" + (InputClient.getInstance().isActivated() ? 1 : 0)
                    + "&uuid=" + com.ixvivel.game.util.AppUtils.getDeviceUuid(ctx)
                    + "&verName=" + verName
                    + "&verCode=" + verCode;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String seq = String.valueOf(System.currentTimeMillis());
        query = Log2.appendParam(query, "&s=", seq);
        return Log2.buildUrl(url(BASE_URL) + "config.php", query, "&t=").append(sign(query, seq)).toString();
    }

    /**
     * address and name are encoded, but action is not. Null address or name makes
     * URLEncoder.encode throw NullPointerException, which the catch does not handle.
     */
    public static String bindDeviceUrl(Context ctx, String name, String address, String action) {
        try {
            address = URLEncoder.encode(address, "UTF-8");
            name = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        GameSettings settings = GameSettings.getInstance();
        String query = baseQuery(settings.getChannel()) + "&address=" + address
                + "&name=" + name + "&uuid=" + com.ixvivel.game.util.AppUtils.getDeviceUuid(ctx) + "&action=" + action;
        String seq = String.valueOf(System.currentTimeMillis());
        query = Log2.appendParam(query, "&s=", seq);
        return Log2.buildUrl(url(BASE_URL) + "bind_device.php", query, "&t=").append(sign(query, seq)).toString();
    }

    public static String resUrl(Context ctx, String device) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String query = "";
        try {
            brand = URLEncoder.encode(brand, "UTF-8");
            model = URLEncoder.encode(model, "UTF-8");
            manufacturer = URLEncoder.encode(manufacturer, "UTF-8");
            // Unlike the other builders, device must not be null here, since it is encoded without
            // a check.
            device = URLEncoder.encode(device, "UTF-8");
            GameSettings settings = GameSettings.getInstance();
            query = baseQuery(settings.getChannel())
                    + "&brand=" + brand
                    + "&model=" + model
                    + "&manufacturer=" + manufacturer
                    + "&sdk_int=" + Build.VERSION.SDK_INT
                    + "&uuid=" + com.ixvivel.game.util.AppUtils.getDeviceUuid(ctx)
                    + "&p=" + device + "&type=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String seq = String.valueOf(System.currentTimeMillis());
        query = Log2.appendParam(query, "&s=", seq);
        return Log2.buildUrl(url(BASE_URL) + "res.php", query, "&t=").append(sign(query, seq)).toString();
    }

    public static String weaponsUrl(int code, String device, int w, int h) {
        GameSettings settings = GameSettings.getInstance();
        // No encoding here: device goes into name exactly as passed.
        String query = baseQuery(settings.getChannel()) + "&code=" + code + "&name=" + device + "&w=" + w + "&h=" + h;
        String seq = String.valueOf(System.currentTimeMillis());
        query = Log2.appendParam(query, "&s=", seq);
        return Log2.buildUrl(url(BASE_URL) + "weapons.php", query, "&t=").append(sign(query, seq)).toString();
    }

    /**
     * Neither timestamped nor signed: t is the caller's value sent as the t parameter, not a
     * signature.
     */
    public static String assistTimeUrl(long t) {
        GameSettings settings = GameSettings.getInstance();
        return text.Strings.builder(url(BASE_URL) + "member/assist_time.php")
                .append(baseQuery(settings.getChannel())).append("&t=").append(t).toString();
    }

    public static String firmwareUrl(int code, int hwver, Activity act, String devName, String devRevName) {
        String query = "";
        try {
            int channel = com.ixvivel.game.util.GameSettings.getInstance().getChannel();
            String verName = com.ixvivel.game.util.Version.getVersionName(act);
            // development builds always query channel 0
            if (verName.endsWith(".dev")) {
                // Only the channel sent in the query is changed; the stored setting is not
                // touched.
                channel = 0;
            }
            devName = URLEncoder.encode(devName, "UTF-8");
            // devName is encoded, but devRevName is inserted as given.
            query = baseQuery(channel)
                    + "&cutout=" + (NotchDetector.hasNotch ? "1" : "0") + "&devName=" + devName + "&devRevName=" + devRevName
                    + "&devRevCode=" + code + "&devHwCode=" + hwver;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String seq = String.valueOf(System.currentTimeMillis());
        query = Log2.appendParam(query, "&s=", seq);
        return Log2.buildUrl(url(BASE_URL) + "firmware.php", query, "&t=").append(sign(query, seq)).toString();
    }

    public static String sign(String query, String t) {
        // The HMAC key is SIGN_KEY with the request's timestamp appended, so each request is
        // signed with its own key.
        String salt = AppHelpers.concat(SIGN_KEY, t);
        try {
            //指定hmac算法
            String algorithm = "HmacSHA256";
            //获取加密对象
            Mac mac = Mac.getInstance(algorithm);
            //取出加密密钥
            SecretKeySpec key = new SecretKeySpec(salt.getBytes(StandardCharsets.UTF_8), algorithm);

            //初始化加密对象
            mac.init(key);
            //取出加密数据
            byte[] message = query.getBytes(StandardCharsets.UTF_8);
            //获取加密结果
            byte[] rawHMac = mac.doFinal(message);
            // NO_WRAP keeps the Base64 text on one line so it fits in a URL. Other Base64
            // characters such as '+' and '/' are not URL-encoded.
            return Base64.encodeToString(rawHMac, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure leaves the t parameter empty rather than aborting the URL.
        return "";
    }

    /**
     * Produces the same kind of URL as sessionUrl: the base query plus s and its signature, sent
     * to member/session.php.
     */
    public static String memberSessionUrl() {
        GameSettings settings = GameSettings.getInstance();
        String query = baseQuery(settings.getChannel());
        String seq = String.valueOf(System.currentTimeMillis());
        query = Log2.appendParam(query, "&s=", seq);
        return Log2.buildUrl(url(BASE_URL) + "member/session.php", query, "&t=").append(sign(query, seq)).toString();
    }

    public static String sessionUrl() {
        GameSettings settings = GameSettings.getInstance();
        String query = baseQuery(settings.getChannel());
        String seq = String.valueOf(System.currentTimeMillis());
        query = Log2.appendParam(query, "&s=", seq);
        return Log2.buildUrl(url(BASE_URL) + "member/session.php", query, "&t=").append(sign(query, seq)).toString();
    }
}
