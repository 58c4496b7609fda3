package com.ixvivel.game.device;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.MainActivity;

/**
 * Opened by a tap on DfuService's notification: brings the app's main screen back (starting it
 * when the app has no other screen) and closes.
 */
public class DfuNotificationActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }
}
