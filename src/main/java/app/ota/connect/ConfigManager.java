package app.ota.connect;

import android.content.Context;

import app.ota.error.DfuException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The GATT links of the OTA session by address (sessions), and what each device offered
 * (stores).
 */
public final class ConfigManager {
    public final Context context;
    public final Map<String, DeviceCapabilities> stores = new ConcurrentHashMap<>();
    public final Map<String, ConnectSession> sessions = new ConcurrentHashMap<>();

    public ConfigManager(Context context) {
        this.context = context;
    }

    /** The link to address is over: its session is closed, and the address may connect anew. */
    public void markConnecting(String address) throws DfuException {
        ConnectSession session = sessions.remove(address);
        if (session == null) {
            throw new DfuException("no link to " + address);
        }
        session.close();
    }
}
