package com.ixvivel.game.device;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.game.R;

/**
 * Step 1 of the USB guide: turn on USB debugging in the developer options. Next asks the guide for
 * step 2 (activation) through its step broadcast.
 */
public final class DeviceTypes extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.guide_usb_first_fragment, container, false);
        layout.findViewById(R.id.btn_dev_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
            }
        });
        layout.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent("com.ixvivel.game.device.usb.action").putExtra("step", "step2")
                        .setPackage(getActivity().getPackageName()));
            }
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean adb = Settings.Global.getInt(getActivity().getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
        ((TextView) getView().findViewById(R.id.tv_usb_state)).setText(adb ? R.string.device_usb_debug_on : R.string.device_usb_debug_off);
    }
}
