package com.ixvivel.game.device;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Readies HTTP before the question requests: one cookie store for the process, so the FAQ
 * service's cookies go back with the next request.
 */
public final class NetworkSetup {
    public static void prepare() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
