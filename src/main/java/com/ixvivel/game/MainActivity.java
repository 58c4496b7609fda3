package com.ixvivel.game;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.about.BoundDevicesActivity;
import com.ixvivel.game.about.LoginActivity;
import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.about.MySharedActivity;
import com.ixvivel.game.about.RegisterActivity;
import com.ixvivel.game.device.BatteryOptimizationClickListener;
import com.ixvivel.game.device.ClearKeyRemindListener;
import com.ixvivel.game.device.ConnectClickListener;
import com.ixvivel.game.device.DeviceListPanel;
import com.ixvivel.game.device.DriverModeRemindListener;
import com.ixvivel.game.device.GuideDevActivity;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.NotificationService;
import com.ixvivel.game.device.UsbRelayManager;
import com.ixvivel.game.device.QuestionActivity;
import com.ixvivel.game.device.ResetDeviceListener;
import com.ixvivel.game.device.RootShellActivateClickListener;
import com.ixvivel.game.device.SetWithoutActivateRebootListener;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.download.DownloadActivity;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Version;

import app.core.RootShell;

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
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(splashReceiver, new IntentFilter("com.ixvivel.game.action.SPLASH_NEW_INTENT"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(usbReceiver, new IntentFilter("com.ixvivel.game.device.action.USB_DEVICE_CONNECTED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(splashReceiver, new IntentFilter("com.ixvivel.game.action.SPLASH_NEW_INTENT"));
            registerReceiver(usbReceiver, new IntentFilter("com.ixvivel.game.device.action.USB_DEVICE_CONNECTED"));
        }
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
        openOnClick(R.id.main_my_configs, MyPrivateActivity.class);
        openOnClick(R.id.main_my_shared_configs, MySharedActivity.class);
        showAccount();
        showDevicePanel(savedInstanceState);
        findViewById(R.id.main_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, QuestionActivity.class));
            }
        });
        showActivation();
        showPrompt();
        setupUpdatesAndDownloads();
        requestScreenCapture();
    }

    @Override
    public void onResume() {
        super.onResume();
        showAccount();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(splashReceiver);
        unregisterReceiver(usbReceiver);
        unregisterReceiver(accountReceiver);
        unregisterReceiver(stateReceiver);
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
        findViewById(R.id.main_my_configs).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_my_shared_configs).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    /** The cloud config screens (they need a login, so they show next to bound devices). */
    public final void openOnClick(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    public final void setDevice(UsbDevice device) {
        usbDevice = device;
        TextView view = findViewById(R.id.main_device);
        view.setText(device == null ? getString(R.string.main_no_device) : device.getProductName());
        UsbRelayManager.getInstance().connect(getApplicationContext(), device);
    }

    /** A relay dongle the USB relay took (its permission granted): the input side connects it. */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("com.ixvivel.game.device.action.extra.DEVICE_ID", -1);
            InputClient.getInstance().connectDevice(id, UsbRelayManager.getInstance().getRelayName());
        }
    };

    // the device panel, and the device screens opened from the main screen

    public DeviceListPanel devicePanel;

    public final void showDevicePanel(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_device_panel, devicePanel = new DeviceListPanel()).commitNow();
        } else {
            devicePanel = (DeviceListPanel) getSupportFragmentManager().findFragmentById(R.id.main_device_panel);
        }
    }

    // activation: the state of the input server, connect, restart, leave without-activate mode

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showActivationState();
        }
    };

    public final void showActivation() {
        final InputClient client = InputClient.getInstance();
        findViewById(R.id.main_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConnectClickListener().onClick(v);
                // no input server to connect to: the guide leads through starting it
                if (!client.isActivated()) {
                    startActivity(new Intent(MainActivity.this, GuideDevActivity.class)
                            .putExtra("wireless", Build.VERSION.SDK_INT >= Build.VERSION_CODES.R));
                }
            }
        });
        findViewById(R.id.main_reset_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this).setMessage(R.string.main_reset_device_confirm)
                        .setPositiveButton(android.R.string.ok, new ResetDeviceListener())
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        });
        findViewById(R.id.main_without_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this).setMessage(R.string.main_without_activate_confirm)
                        .setPositiveButton(android.R.string.ok, new SetWithoutActivateRebootListener(client))
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        });
        findViewById(R.id.main_root_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.active_keymapping)
                        .setMessage(getString(R.string.active_keymapping_rooted_tip, getString(R.string.app_name)))
                        .setPositiveButton(R.string.active_keymapping_rooted_continue, new RootShellActivateClickListener())
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        });
        registerReceiver(stateReceiver, new IntentFilter(InputClient.ACTION_STATE_CHANGED));
        showActivationState();
    }

    public final void showActivationState() {
        InputClient client = InputClient.getInstance();
        ((TextView) findViewById(R.id.main_activate)).setText(client.isActivated()
                ? getString(R.string.device_active_state, getString(R.string.device_active_success))
                : getString(R.string.active_keymapping));
        findViewById(R.id.main_reset_device).setVisibility(client.isActivated() ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_root_activate).setVisibility(!client.isActivated() && RootShell.getInstance().isRootAvailable() ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_without_activate).setVisibility(client.isActivateMode() ? View.GONE : View.VISIBLE);
    }

    /** One prompt at a start, each until it is answered: battery optimisation, driver mode, added keyboard keys. */
    public final void showPrompt() {
        GameSettings settings = GameSettings.getInstance();
        PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
        if (settings.preferences.getInt("battery_optimizations_flag", 0) != 2 && !power.isIgnoringBatteryOptimizations(getPackageName())) {
            BatteryOptimizationClickListener listener = new BatteryOptimizationClickListener();
            new AlertDialog.Builder(this).setMessage(R.string.main_battery_optimizations)
                    .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).show();
        } else if (GameSettings.isDriverMode() && settings.preferences.getBoolean("driver_mode_remind", true)) {
            new AlertDialog.Builder(this).setMessage(R.string.main_driver_mode_remind)
                    .setPositiveButton(android.R.string.ok, new DriverModeRemindListener(settings)).show();
        } else if (settings.preferences.getBoolean("add_kbd_key_remind", false)) {
            new AlertDialog.Builder(this).setMessage(R.string.main_clear_key_remind)
                    .setPositiveButton(android.R.string.ok, new ClearKeyRemindListener(settings)).show();
        }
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
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(gameOpenReceiver, new IntentFilter("com.ixvivel.game.game.open"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gameOpenReceiver, new IntentFilter("com.ixvivel.game.game.open"));
        }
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

    // ---- the screen capture: its consent starts the notification service ----

    public static final int REQUEST_SCREEN_CAPTURE = 1001;

    /** Without the activated input server, the in-app engine detects from captured frames: ask for them. */
    public final void requestScreenCapture() {
        if (!InputClient.getInstance().isActivateMode()) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK) {
            Intent service = new Intent(this, NotificationService.class).putExtra("resultCode", resultCode).putExtra("data", data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service);
            } else {
                startService(service);
            }
        }
    }
}
