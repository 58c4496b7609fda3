/*
 * Guides the user to turn on the system developer options before continuing to GuideUsbActivity.
 * When tapped, the button checks the developer-settings flag. If it is set, the button forwards
 * the incoming wireless extra and replaces this screen with GuideUsbActivity. If not, it opens the
 * system Settings app, first showing an overlay hint on every brand except Oppo and Realme.
 * onResume re-reads the same flag to relabel the button and toggle the status-bar tip, and removes
 * any overlay view, so coming back from Settings refreshes the screen. The instruction text and
 * screenshot are picked once in onCreate from the device brand and UI language.
 */
package com.ixvivel.game.device;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;

import app.minenex.OverlayManager;

public class GuideDevActivity extends BaseActivity {
    /**
     * Both views are written in onResume, so they must be bound in onCreate first.
     */
    public Button mOpenButton;
    public TextView mStatusBarTipTv;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_dev);

        /* actionbar */
        enableBackNavigation();
        setTitle(R.string.go_to_dev_page);
        setBackClickListener(v -> onBackPressed());

        mStatusBarTipTv = findViewById(R.id.tv_open_dev_notice_statusbar);
        final TextView noticeTv = findViewById(R.id.tv_open_dev_notice);
        final ImageView noticeIv = findViewById(R.id.iv_notice);

        mOpenButton = findViewById(R.id.btn_open);
        mOpenButton.setOnClickListener(v -> {
            // The global setting defaults to 0 when absent; any positive value counts as enabled.
            int enabled = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            if (enabled > 0) {
                Intent intent = new Intent(GuideDevActivity.this, GuideUsbActivity.class);
                intent.putExtra("wireless", getIntent().getBooleanExtra("wireless", false));
                startActivity(intent);
                // Finishing removes this step from the back stack, so going back from the USB
                // guide does not return here.
                finish();
            } else {
                // Do not do the following on Oppo / Realme devices
                if (!Device.isOppo() && !Device.isRealme()) {
                    // The hint uses the application context rather than this activity and carries
                    // the same title and wireless flag. onResume removes it through
                    // removeCurrentView when the user comes back.
                    OverlayManager.getInstance().showGuideHint(getApplicationContext(),
                            getResources().getString(R.string.go_to_dev_page),
                            getIntent().getBooleanExtra("wireless", false));
                }
                // ACTION_SETTINGS opens the top-level Settings screen, so the user must find the
                // developer options with the help of the hint and notice.
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        // Only the language chooses between the two branches. A language code ending in zh uses
        // the images without the _en suffix, and all others use the _en images. Both branches use
        // the same string resource IDs.
        final Configuration config = getResources().getConfiguration();
        final String langCode = config.locale.getLanguage();
        if (langCode.endsWith("zh")) {
            // The checks run in order and the first match wins, so a device passing several brand
            // tests gets the earliest one's notice.
            if (Device.isHuawei()) {
                noticeTv.setText(R.string.open_dev_page_notice_huawei);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_huawei);
            } else if (Device.isXiaomi()) {
                noticeTv.setText(R.string.open_dev_page_notice_miui);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_xiaomi);
            } else if (Device.isBlackShark()) {
                noticeTv.setText(R.string.open_dev_page_notice_blackshark);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_blackshark);
            } else if ("meizu".equalsIgnoreCase(Build.BRAND)) {
                noticeTv.setText(R.string.open_dev_page_notice_meizu);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_meizu);
            } else if (Device.isVivo()) {
                // iQOO devices get their own text but share the vivo image.
                if (Device.isIqoo()) {
                    noticeTv.setText(R.string.open_dev_page_notice_vivo_iqoo);
                } else {
                    noticeTv.setText(R.string.open_dev_page_notice_vivo);
                }
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_vivo);
            } else if ("samsung".equalsIgnoreCase(Build.BRAND)) {
                noticeTv.setText(R.string.open_dev_page_notice_samsung);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_samsung);
            } else if ("lge".equalsIgnoreCase(Build.BRAND)) {
                noticeTv.setText(R.string.open_dev_page_notice_lg);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_lg);
            } else if ("OnePlus".equalsIgnoreCase(Build.BRAND)) {
                noticeTv.setText(R.string.open_dev_page_notice_oneplus);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_oneplus);
            } else if (Device.isOppo() || Device.isRealme()) {
                noticeTv.setText(R.string.open_dev_page_notice_oppo);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_oppo);
            } else {
                noticeTv.setText(R.string.open_dev_page_notice);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev);
            }
        } else {
            if (Device.isHuawei()) {
                noticeTv.setText(R.string.open_dev_page_notice_huawei);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_huawei_en);
            } else if (Device.isXiaomi()) {
                noticeTv.setText(R.string.open_dev_page_notice_miui);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_xiaomi_en);
            } else if (Device.isBlackShark()) {
                noticeTv.setText(R.string.open_dev_page_notice_blackshark);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_blackshark_en);
            } else if (Device.isVivo()) {
                if (Device.isIqoo()) {
                    noticeTv.setText(R.string.open_dev_page_notice_vivo_iqoo);
                } else {
                    noticeTv.setText(R.string.open_dev_page_notice_vivo);
                }
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_vivo_en);
            } else if ("samsung".equalsIgnoreCase(Build.BRAND)) {
                noticeTv.setText(R.string.open_dev_page_notice_samsung);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_samsung_en);
            } else if ("lge".equalsIgnoreCase(Build.BRAND)) {
                noticeTv.setText(R.string.open_dev_page_notice_lg);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_lg_en);
            } else if ("OnePlus".equalsIgnoreCase(Build.BRAND)) {
                noticeTv.setText(R.string.open_dev_page_notice_oneplus);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_oneplus_en);
            } else if (Device.isOppo() || Device.isRealme()) {
                noticeTv.setText(R.string.open_dev_page_notice_oppo);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_oppo_en);
            } else {
                noticeTv.setText(R.string.open_dev_page_notice);
                noticeIv.setImageResource(R.drawable.device_active_guide_open_dev_en);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Rechecked on every resume because developer options may have been turned on in Settings;
        // the button then switches to the next_step label and the status-bar tip hides.
        int enabled = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        if (enabled > 0) {
            mOpenButton.setText(R.string.next_step);
            mStatusBarTipTv.setVisibility(View.GONE);
        } else {
            mOpenButton.setText(R.string.go_to_open_usb_debug);
            mStatusBarTipTv.setVisibility(View.VISIBLE);
        }

        // Clears any hint overlay left over from the trip to Settings.
        OverlayManager.getInstance().removeCurrentView();
    }
}
