package com.ixvivel.game;

/**
 * What AccountManager.connectionMonitor is told about the account's assist time: onIdle asks
 * isReady and getTimestamp (uptime ms the assist session started) and calls onConnected once the
 * account has no assist time left; setSessionId calls notifyError on login and reset on logout.
 */
public interface AccountListener {
    boolean isReady();

    long getTimestamp();

    void onConnected();

    void notifyError();

    void reset();
}
