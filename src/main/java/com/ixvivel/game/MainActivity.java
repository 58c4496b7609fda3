package com.ixvivel.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.about.BoundDevicesActivity;
import com.ixvivel.game.about.LoginActivity;
import com.ixvivel.game.about.RegisterActivity;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.download.DownloadActivity;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Version;

/**
 * The main screen. The splash opens it with the extras from_splash and device; a later launch
 * while it is alive hands the device over through SPLASH_NEW_INTENT.
 */
public class MainActivity extends BaseActivity {

    public boolean fromSplash = false;

    public UsbDevice usbDevice = null;

    public final BroadcastReceiver splashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setDevice((UsbDevice) intent.getParcelableExtra("device"));
        }
    };

    public final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAccount();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();
        Intent intent = getIntent();
        fromSplash = intent.getBooleanExtra("from_splash", false);
        setDevice((UsbDevice) intent.getParcelableExtra("device"));
        registerReceiver(splashReceiver, new IntentFilter("com.ixvivel.game.action.SPLASH_NEW_INTENT"));
        // the device warnings (a blocked device) show their dialogs over the main screen
        InputClient.getInstance().activity = this;

        // account entries: login and register while logged out, bound devices and logout after
        findViewById(R.id.main_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
        findViewById(R.id.main_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
            }
        });
        findViewById(R.id.main_bound_devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BoundDevicesActivity.class));
            }
        });
        findViewById(R.id.main_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.getInstance().setSessionId("");
                sendBroadcast(new Intent("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
            }
        });
        registerReceiver(accountReceiver, new IntentFilter("com.ixvivel.game.util.account.action.STATUS_CHANGED"));
        showAccount();
        setupUpdatesAndDownloads();
    }

    @Override
    public void onResume() {
        super.onResume();
        showAccount();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(splashReceiver);
        unregisterReceiver(accountReceiver);
        unregisterReceiver(versionReceiver);
        unregisterReceiver(gameOpenReceiver);
        InputClient client = InputClient.getInstance();
        if (client.activity == this) {
            client.activity = null;
        }
        super.onDestroy();
    }

    public final void showAccount() {
        AccountManager account = AccountManager.getInstance();
        boolean loggedIn = account.isLoggedIn();
        TextView name = findViewById(R.id.main_account);
        name.setText(account.getMaskedMobile());
        name.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_login).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.main_register).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.main_bound_devices).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_logout).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    public final void setDevice(UsbDevice device) {
        usbDevice = device;
        TextView view = findViewById(R.id.main_device);
        view.setText(device == null ? getString(R.string.main_no_device) : device.getProductName());
    }

    // ---- the update prompt and the downloads ----

    /** The update check (at start and after each sync) tells its answer; a newer version is offered. */
    public final BroadcastReceiver versionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Version.showUpdateDialog(MainActivity.this);
        }
    };

    /** A game's detail screen asks to open the game. */
    public final BroadcastReceiver gameOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.launchApp(MainActivity.this, intent.getStringExtra("pkname"));
        }
    };

    public final void setupUpdatesAndDownloads() {
        registerReceiver(versionReceiver, new IntentFilter("com.ixvivel.game.util.version.action.STATE_CHANGED"));
        registerReceiver(gameOpenReceiver, new IntentFilter("com.ixvivel.game.game.open"));
        // the check of the app's start may have answered while the splash was shown
        Version.showUpdateDialog(this);
        WeaponDetectorClient.getInstance().checkResource(this);
        findViewById(R.id.main_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DownloadActivity.class));
            }
        });
    }
}
