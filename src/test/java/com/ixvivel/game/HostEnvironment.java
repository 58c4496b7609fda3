package com.ixvivel.game;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's answer to Environment.isExternalStorageManager(): Robolectric's package manager knows
 * no package for the app's uid, so the platform code would fail. Here the app has no all-files
 * access, as on a phone where the user didn't grant it.
 */
@Implements(Environment.class)
public class HostEnvironment extends ShadowEnvironment {
    @Implementation
    protected static boolean isExternalStorageManager() {
        return false;
    }
}
