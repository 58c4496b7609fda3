package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's side of weapon detection: keeps the detector's state that the input server reports.
 */
public final class WeaponDetectorClient {
    public static WeaponDetectorClient instance;

    public Context context;
    public Handler handler;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
        }
    };

    public static WeaponDetectorClient getInstance() {
        if (instance == null) {
            instance = new WeaponDetectorClient();
        }
        return instance;
    }

    public final void loadState() {
        handler = new Handler(Looper.getMainLooper());
    }
}
