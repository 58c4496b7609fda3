package com.ixvivel.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.widget.TextView;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();
        Intent intent = getIntent();
        fromSplash = intent.getBooleanExtra("from_splash", false);
        setDevice((UsbDevice) intent.getParcelableExtra("device"));
        registerReceiver(splashReceiver, new IntentFilter("com.ixvivel.game.action.SPLASH_NEW_INTENT"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(splashReceiver);
        super.onDestroy();
    }

    public final void setDevice(UsbDevice device) {
        usbDevice = device;
        TextView view = findViewById(R.id.main_device);
        view.setText(device == null ? getString(R.string.main_no_device) : device.getProductName());
    }
}
