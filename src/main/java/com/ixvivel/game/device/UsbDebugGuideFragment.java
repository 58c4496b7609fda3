package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import app.core.BuildFlags;
import app.core.RootShell;
import app.minenex.OverlayManager;

/**
 * Guide screen for enabling USB debugging. It polls the input service and switches to the success
 * state once the service reports connected.
 */
public final class UsbDebugGuideFragment extends Fragment {
    public TextView statusText;
    public Context context;

    // Polls the input service until it is connected, then shows the success state once
    public final Handler stateHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // 1000 is the poll tick. Every send is preceded by removeMessages, so at most one tick
            // is pending.
            if (message.what == 1000) {
                boolean connected = InputClient.getInstance().isActivated();
                if (connected) {
                    // onResume restarts polling, so without this flag each later resume would show
                    // the success dialog again.
                    if (!successShown) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.device_ic_success);
                        // setCompoundDrawables draws nothing unless the drawable has bounds, so
                        // they are set from its minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        statusText.setText(
                                String.format(
                                        context.getResources().getString(R.string.device_active_state),
                                        context.getResources().getString(R.string.device_active_success))
                        );
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.device_active_finish_success);
                        builder.setMessage(R.string.device_active_finish_notice);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK closes the whole host activity, not just the dialog.
                                getActivity().finish();
                            }
                        });
                        builder.create().show();
                        successShown = true;
                    }
                } else {
                    // While not connected, the connect is retried and the state is checked again
                    // every 200 ms until it connects or onStop removes the tick.
                    InputClient.getInstance().connect(false);
                    stateHandler.removeMessages(1000);
                    stateHandler.sendEmptyMessageDelayed(1000, 200);
                }
            }
        }
    };
    public boolean successShown = false;
    public TextView usbHintText;
    public View rootedView;
    public View devSettingsView;
    public boolean wirelessMode;

    @Override
    public final void onResume() {
        super.onResume();
        // An unset ADB_ENABLED reads as 0, so the USB hint shows unless debugging is known to be
        // on.
        int adb_enabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        boolean adbOpen = adb_enabled > 0;
        if (adbOpen) {
            usbHintText.setVisibility(View.GONE);
        } else {
            usbHintText.setVisibility(View.VISIBLE);
        }
        // The root shortcut appears only when both root and ADB debugging are available.
        if (RootShell.getInstance().isRootAvailable()) {
            boolean adbEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
            if (adbEnabled) {
                rootedView.setVisibility(View.VISIBLE);
            } else {
                rootedView.setVisibility(View.GONE);
            }
        } else {
            rootedView.setVisibility(View.GONE);
        }
        // This must stay the exact negation of the wireless test in onCreateView. Otherwise the
        // settings button and the wireless step texts fall out of step.
        if (!wirelessMode || Build.VERSION.SDK_INT < 30 || !BuildFlags.isNotHonor) {
            devSettingsView.setVisibility(View.GONE);
        } else {
            devSettingsView.setVisibility(View.VISIBLE);
        }
        // Each resume starts polling at once, with no 200 ms delay.
        InputClient.getInstance().connect(false);
        stateHandler.removeMessages(1000);
        stateHandler.sendEmptyMessage(1000);
        // This clears the guide overlay that the developer-settings button shows before leaving
        // the app.
        OverlayManager.getInstance().removeCurrentView();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.guide_usb_second_fragment, container, false);
        // The context comes from the container, so this fragment must be inflated into a parent
        // view.
        context = container.getContext();
        // Without a "wireless" extra, the USB guide is used.
        wirelessMode = getActivity().getIntent().getBooleanExtra("wireless", false);
        final TextView allowUsbText = (TextView) layout.findViewById(R.id.tv_allow_usb);
        // Oppo and Realme devices get their own wording for the debug permission.
        allowUsbText.setText(Html.fromHtml(getString(Device.isOppo() || Device.isRealme() ? R.string.device_active_allow_usb_debug_oppo : R.string.device_active_allow_usb_debug)));
        final ImageView guideStep1 = (ImageView) layout.findViewById(R.id.img_guide_step1);
        final ImageView guideStep2 = (ImageView) layout.findViewById(R.id.img_guide_step2);
        final ImageView guideStep3 = (ImageView) layout.findViewById(R.id.img_guide_step3);
        // "RAWM Claw" must match exactly, while the other names match by prefix. A null name falls
        // through to the default images.
        String deviceName = GameSettings.getInstance().getDeviceName();
        if ("RAWM Claw".equals(deviceName)) {
            guideStep1.setBackground(context.getResources().getDrawable(R.drawable.device_linker_active_guide_step1));
            guideStep2.setBackground(context.getResources().getDrawable(R.drawable.device_linker_active_guide_step2));
            guideStep3.setBackground(context.getResources().getDrawable(R.drawable.device_linker_connect_guide));
        } else if (deviceName != null && deviceName.startsWith("Anying GT2")) {
            guideStep1.setBackground(context.getResources().getDrawable(R.drawable.device_gt2_active_guide_step1));
            guideStep2.setBackground(context.getResources().getDrawable(R.drawable.device_gt2_active_guide_step2));
            guideStep3.setBackground(context.getResources().getDrawable(R.drawable.device_gt2_connect_guide));
            TextView textView1 = (TextView) layout.findViewById(R.id.tv_guide_step1);
            textView1.setText(R.string.keymouse_power_supply);
            TextView textView3 = (TextView) layout.findViewById(R.id.tv_guide_step3);
            textView3.setText(R.string.keymouse_press_r_key);
        } else if (deviceName != null && deviceName.startsWith("RAWM Shell")) {
            guideStep1.setBackground(context.getResources().getDrawable(R.drawable.device_keymouse_active_guide_step1));
            guideStep2.setBackground(context.getResources().getDrawable(R.drawable.device_keymouse_active_guide_step2));
            guideStep3.setBackground(context.getResources().getDrawable(R.drawable.device_keymouse_connect_guide));
            TextView textView1 = (TextView) layout.findViewById(R.id.tv_guide_step1);
            textView1.setText(R.string.keymouse_power_supply);
            TextView textView3 = (TextView) layout.findViewById(R.id.tv_guide_step3);
            textView3.setText(R.string.keymouse_press_r_key);
        } else if (deviceName != null && (deviceName.startsWith("RAWM Cooler")
                                          || deviceName.startsWith("RAWM Edge")
                                          || deviceName.startsWith("RAWM Aeolus mini"))) {
            guideStep1.setBackground(context.getResources().getDrawable(R.drawable.device_activator_active_guide_step1));
            guideStep2.setBackground(context.getResources().getDrawable(R.drawable.device_activator_active_guide_step2));
            guideStep3.setBackground(context.getResources().getDrawable(R.drawable.device_activator_active_guide_step3));
            TextView textView1 = (TextView) layout.findViewById(R.id.tv_guide_step1);
            textView1.setText(R.string.device_activator_active_guide_step1);
            TextView textView2 = (TextView) layout.findViewById(R.id.tv_guide_step2);
            textView2.setText(R.string.device_activator_active_guide_step2);
            TextView textView3 = (TextView) layout.findViewById(R.id.tv_guide_step3);
            textView3.setText(R.string.device_activator_active_guide_step3);
        } else if (deviceName != null && deviceName.startsWith("M20")) {
            guideStep1.setBackground(context.getResources().getDrawable(R.drawable.device_m20_active_guide_step1));
            guideStep2.setBackground(context.getResources().getDrawable(R.drawable.device_m20_active_guide_step2));
            guideStep3.setBackground(context.getResources().getDrawable(R.drawable.device_m20_connect_guide));
        } else {
            guideStep1.setBackground(context.getResources().getDrawable(R.drawable.device_active_guide_step1));
            guideStep2.setBackground(context.getResources().getDrawable(R.drawable.device_active_guide_step2));
            guideStep3.setBackground(context.getResources().getDrawable(R.drawable.device_connect_guide));
        }

        // Wireless mode replaces whatever the device branch set: step images are hidden and all
        // three step texts are overwritten.
        if (wirelessMode && Build.VERSION.SDK_INT >= 30 && BuildFlags.isNotHonor) {
            guideStep1.setVisibility(View.GONE);
            TextView textView1 = (TextView) layout.findViewById(R.id.tv_guide_step1);
            textView1.setText(R.string.device_active_guide_wireless_step1);

            guideStep2.setVisibility(View.GONE);
            TextView textView2 = (TextView) layout.findViewById(R.id.tv_guide_step2);
            textView2.setText(R.string.device_active_guide_wireless_step2);

            guideStep3.setVisibility(View.GONE);
            TextView textView3 = (TextView) layout.findViewById(R.id.tv_guide_step3);
            textView3.setText(R.string.device_active_guide_wireless_step3);

            allowUsbText.setText(R.string.device_active_guide_wireless_step3_notice);
            layout.findViewById(R.id.tv_notice).setVisibility(View.GONE);
        }
        // The status starts as failed until the first successful poll.
        statusText = (TextView) layout.findViewById(R.id.tv_active_state);
        statusText.setText(
                String.format(
                        context.getResources().getString(R.string.device_active_state),
                        context.getResources().getString(R.string.device_active_failed))
        );
        usbHintText = (TextView) layout.findViewById(R.id.tv_usb_hint);
        // This button only closes the activity. Polling stops through onStop.
        Button button = (Button) layout.findViewById(R.id.btn_open);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        rootedView = layout.findViewById(R.id.btn_rooted);
        rootedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.active_keymapping);
                builder.setMessage(getString(R.string.active_keymapping_rooted_tip, getString(R.string.app_name)));
                // Continue starts root activation. Cancel only closes the dialog.
                builder.setPositiveButton(R.string.active_keymapping_rooted_continue, new UsbDebugContinueListener());
                builder.setNegativeButton(android.R.string.cancel, new UsbDebugCancelListener());
                builder.create().show();
            }
        });

        devSettingsView = layout.findViewById(R.id.btn_dev_settings);
        devSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayManager.getInstance().showActiveGuide(context, getResources().getString(R.string.device_active), wirelessMode);
                // The overlay is shown before leaving the app, so it is already up when Settings
                // opens. onResume removes it on return.
                goToDevelopmentSettings();
            }
        });

        return layout;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Polling runs only between onResume and onStop.
        stateHandler.removeMessages(1000);
    }

    // Tries the known ways to open the developer options screen, stopping at the first that works
    private void goToDevelopmentSettings() {
        Intent intent = null;
        try {
            // Each attempt returns on the first successful start. If all three throw, nothing is
            // shown to the user.
            intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            startActivity(intent);
            return;
        } catch (Exception exception) {
        }
        try {
            // This fallback names the Settings activity directly.
            ComponentName cn = new ComponentName("com.android.settings",
                                                 "com.android.settings.DevelopmentSettings");
            intent = new Intent();
            intent.setComponent(cn);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            return;
        } catch (Exception exception) {
        }
        try {
            // This is the last fallback. Its failure is swallowed like the others.
            intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
            startActivity(intent);
            return;
        } catch (Exception exception) {
        }
    }
}
