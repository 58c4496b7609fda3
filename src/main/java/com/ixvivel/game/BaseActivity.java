/*
 * Base for the app's activities. onCreate records each instance in the list held in the state
 * field of QrCodeDecoder's list instance and onDestroy removes it again, so other code can see
 * which activities are alive. On Android 6.0 and later it also asks for dark status bar icons. The
 * toolbar helpers look up R.id.toolbar, so they only have an effect after a layout containing it
 * has been set.
 */
package com.ixvivel.game;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import codec.QrCodeDecoder;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this instance in onCreate and null before that.
     */
    public BaseActivity self;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        QrCodeDecoder decoder = QrCodeDecoder.getListInstance();
        // The contains check keeps one entry per instance even if onCreate runs again on the same
        // object.
        if (!((List) decoder.state).contains(this)) {
            ((List) decoder.state).add(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((List) QrCodeDecoder.getListInstance().state).remove(this);
    }

    /**
     * Installs the toolbar first, because the up arrow can only be shown once an action bar
     * exists.
     */
    public final void enableBackNavigation() {
        setupToolbar();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    public final void setupToolbar() {
        // Only a missing action bar triggers installation, so a theme-provided bar or an earlier
        // call leaves things unchanged.
        if (getSupportActionBar() == null) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_black);
                getDelegate().setSupportActionBar(toolbar);
            }
        }
    }

    public final void setBackClickListener(View.OnClickListener listener) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    /**
     * Sets the title on the activity and also directly on the toolbar when the layout has one.
     */
    @Override
    public final void setTitle(int titleId) {
        super.setTitle(titleId);
        setupToolbar();
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(titleId);
        }
    }
}
