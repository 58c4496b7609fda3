/*
 * Click handler that sets the held AudioManager to MODE_NORMAL and then calls
 * setWiredHeadsetOn(true).
 */
package app.minenex;

import android.media.AudioManager;
import android.view.View;

public final class AudioRouteResetListener implements View.OnClickListener {
    public final AudioManager audioManager;

    public AudioRouteResetListener(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public final void onClick(View v) {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setWiredHeadsetOn(true);
    }
}
