package pc;

import com.ixvivel.game.util.PcConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

/**
 * Stand-in for the PC program that a mouse links to the app (a host program the tree doesn't
 * hold). The input-server stand-in hands it what the app writes to a mouse for the PC (type 12
 * chunks); it reads PcConnection's frames, answers them from its own state (the weapon in hand,
 * its intensity, whether the preset it took was locked) and hands its frames to
 * PcConnection.onReceive, as the mouse's link back to the app would (the tree doesn't show it).
 */
public final class PcHost {
    public static int weaponId = 1;
    public static String weaponName = "M416";
    public static int intensity = 50;
    public static boolean locked;
    /** The assist curve of each intensity ([start ms, percent] points as JSON), sent with the weapon. */
    public static final java.util.Map<Integer, String> adjustments = new java.util.HashMap<>();
    /** The frames the app sent, in order. */
    public static final List<JSONObject> received = new ArrayList<>();
    private static byte[] pending = new byte[0];

    /** The PC links up: it says HELLO and names the weapon in hand. */
    public static void connect() throws JSONException {
        send(new JSONObject().put("cmd", "HELLO").toString().getBytes(StandardCharsets.UTF_8));
        sendWeapon();
    }

    public static synchronized void reset() {
        weaponId = 1;
        intensity = 50;
        locked = false;
        adjustments.clear();
        received.clear();
        pending = new byte[0];
    }

    /** A chunk the app wrote: 12, its length, then a part of the frames. */
    public static synchronized void receive(byte[] chunk) {
        byte[] all = Arrays.copyOf(pending, pending.length + chunk[1] - 2);
        System.arraycopy(chunk, 2, all, pending.length, chunk[1] - 2);
        int length;
        while (all.length >= 4 && all.length >= (length = all[0] & 0xff | (all[1] & 0xff) << 8 | (all[2] & 0xff) << 16 | (all[3] & 0xff) << 24)) {
            try {
                handle(new JSONObject(new String(all, 4, length - 4, StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            all = Arrays.copyOfRange(all, length, all.length);
        }
        pending = all;
    }

    private static void handle(JSONObject frame) throws JSONException {
        received.add(frame);
        switch (frame.optString("cmd")) {
            case "HELLO":
                send(new JSONObject().put("cmd", "HELLO").toString().getBytes(StandardCharsets.UTF_8));
                break;
            case "SET_INTENSITY":
                if (frame.optInt("id") == weaponId) {
                    intensity = frame.optInt("intensity");
                }
                sendWeapon();
                break;
            case "SET_ADJUSTMENT":
                adjustments.put(frame.optInt("id"), frame.isNull("adjustment") ? null : frame.getJSONArray("adjustment").toString());
                sendWeapon();
                break;
            case "IMPORT_INTENSITY": {
                // the preset's intensity of the weapon in hand is taken; a locked one stays locked
                JSONObject preset = new JSONObject(frame.getString("data"));
                JSONArray weapons = preset.optJSONArray("data");
                for (int i = 0; weapons != null && i < weapons.length(); i++) {
                    if (weapons.getJSONObject(i).optInt("id") == weaponId) {
                        intensity = weapons.getJSONObject(i).optInt("assistIntensity");
                    }
                }
                locked = preset.optInt("locked") == 1;
                send(new JSONObject().put("cmd", "IMPORT_INTENSITY_DONE").toString().getBytes(StandardCharsets.UTF_8));
                sendWeapon();
                break;
            }
            case "EXPORT_INTENSITY": {
                JSONObject weapon = new JSONObject().put("id", weaponId).put("name", weaponName).put("assistIntensity", intensity);
                if (frame.optBoolean("withFigure")) {
                    weapon.put("squatFactor", 1.2).put("voldemortFactor", 1.5);
                }
                JSONObject preset = new JSONObject().put("name", frame.optString("name")).put("author", frame.optString("author"))
                        .put("description", frame.optString("desc")).put("boundAddress", frame.optString("boundAddress"))
                        .put("locked", frame.optBoolean("locked") ? 1 : 0).put("expiry", frame.optLong("expiry"))
                        .put("data", new JSONArray().put(weapon));
                send(new JSONObject().put("cmd", "INTENSITY_DATA").put("locked", locked).toString().getBytes(StandardCharsets.UTF_8));
                // the data follows deflated, in a frame of its own
                Deflater deflater = new Deflater();
                deflater.setInput(preset.toString().getBytes(StandardCharsets.UTF_8));
                deflater.finish();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (!deflater.finished()) {
                    out.write(buffer, 0, deflater.deflate(buffer));
                }
                deflater.end();
                send(out.toByteArray());
                break;
            }
            default:
                break;
        }
    }

    private static void sendWeapon() throws JSONException {
        send(new JSONObject().put("cmd", "WEAPON").put("id", weaponId).put("weapon", weaponName)
                .put("intensity", intensity).put("adjustment", adjustments.get(intensity)).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A frame to the app: its length (with these 4 bytes, little-endian), then the bytes. */
    private static void send(byte[] body) {
        int length = body.length + 4;
        byte[] frame = Arrays.copyOf(new byte[]{(byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)}, length);
        System.arraycopy(body, 0, frame, 4, body.length);
        PcConnection.getInstance().onReceive(frame);
    }
}
