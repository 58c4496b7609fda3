/*
 * Launch screen that waits a configured delay and then starts MainActivity, passing on any
 * UsbDevice from its intent. If a MainActivity is already in the shared activity list, it
 * broadcasts the device with the SPLASH_NEW_INTENT action and closes at once. Otherwise, while the
 * stored splash config is inside its time window, it shows the splash image, its background color,
 * a skip button and the configured timeout. Outside the window it falls back to a plain 2000 ms
 * delay without them. Message 1001 on SplashHandler is the single trigger for leaving the screen.
 */
package com.ixvivel.game;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import app.core.FileStorage;

import codec.QrCodeDecoder;

public class SplashActivity extends BaseActivity {

    /**
     * Handles message 1001 by starting MainActivity with from_splash set and the device extra,
     * then finishing the splash screen; other messages are ignored.
     */
    public static final class SplashHandler extends Handler {

        public final SplashActivity activity;

        public SplashHandler(SplashActivity obj) {
            activity = obj;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1001) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("from_splash", true);
                intent.putExtra("device", activity.usbDevice);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    public static final int NO_FLAGS                             ;
    static {
        NO_FLAGS                                                 = 0;
    }

    public SplashHandler handler                                 = null;
    /**
     * Milliseconds before message 1001 fires; replaced by the config timeout only when a splash
     * image is shown.
     */
    public int splashDelay                                       = 2000;

    public UsbDevice usbDevice                                   = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            usbDevice = intent.getParcelableExtra("device");
        }
        // Created before the early exit below so that onDestroy can always remove messages from
        // it.
        handler = new SplashHandler(this);
        // with the main screen already open, the device is handed over to it
        boolean mainActive = false;
        Iterator iterator = ((List) QrCodeDecoder.getListInstance().state).iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof MainActivity) {
                mainActive = true;
                break;
            }
        }
        if (mainActive) {
            Intent action = new Intent("com.ixvivel.game.action.SPLASH_NEW_INTENT");
            action.putExtra("device", usbDevice);
            sendBroadcast(action);
            finish();
            return;
        }

        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.activity_splash);

        long now = System.currentTimeMillis();
        Splash.SplashInfo info = Splash.getInstance().info;
        File splashFile = null;
        // The image is only used while now lies in the window from start (inclusive) to end
        // (exclusive) and the file was actually downloaded.
        if (info != null && info.name != null && now >= info.start && now < info.end) {
            splashFile = FileStorage.getInstance().splashFile(info.name);
            if (!splashFile.exists()) {
                splashFile = null;
            }
        }
        if (splashFile != null) {
            ImageView iv = findViewById(R.id.splash);
            iv.setImageURI(Uri.fromFile(splashFile));
            RelativeLayout rl = findViewById(R.id.rl_main);
            long colorTime = System.currentTimeMillis();
            Splash.SplashInfo colorInfo = Splash.getInstance().info;
            int color = Color.WHITE;
            // Like the image, the color is only taken from config inside the window; a missing or
            // unparsable value gives white.
            if (colorInfo != null && colorInfo.background != null
                    && colorTime >= colorInfo.start && colorTime < colorInfo.end) {
                try {
                    color = Color.parseColor(colorInfo.background);
                } catch (Exception ignore) {}
            }
            rl.setBackgroundColor(color);
            TextView tv = findViewById(R.id.skip);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the pending delayed message first means only one 1001 message is
                    // queued, so MainActivity is started once.
                    handler.removeMessages(1001);
                    handler.sendEmptyMessage(1001);
                }
            });
            long timeoutTime = System.currentTimeMillis();
            Splash.SplashInfo timeoutInfo = Splash.getInstance().info;
            int timeout = 2000;
            // A timeout of 0 or less keeps 2000 ms; a timeout of 5000 inside the window keeps the
            // splash up for 5 seconds unless it is skipped.
            if (timeoutInfo != null && timeoutInfo.timeout > 0
                    && timeoutTime >= timeoutInfo.start && timeoutTime < timeoutInfo.end) {
                timeout = timeoutInfo.timeout;
            }
            splashDelay = timeout;
        }
        // Clearing first leaves exactly one pending 1001 message.
        handler.removeMessages(1001);
        handler.sendEmptyMessageDelayed(1001, splashDelay);
    }

    @Override
    public final void onDestroy() {
        // Pending messages are dropped so a destroyed splash never launches MainActivity later.
        super.onDestroy();
        handler.removeMessages(1001);
    }
}
