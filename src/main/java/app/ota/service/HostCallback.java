package app.ota.service;

import app.ota.callback.ConnectionCallback;

/**
 * What hears of the connection that the OTA session opens to a device for its update.
 */
public interface HostCallback extends ConnectionCallback {
}
