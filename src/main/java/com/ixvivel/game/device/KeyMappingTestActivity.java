/*
 * Tests a device's key mapping. It shows buttons only for keys the device's config supports, and
 * once layout has given them screen positions, it sends each button's centre, plus the joystick's
 * centre and gain, as key events for that device. A broadcast receiver then listens for
 * handled-action broadcasts with action name 23 from the same device and puts the reported key's
 * label on a result button. deviceId, read from the launching intent, ties together the config
 * lookup, the events sent and the broadcast match. buttonIds is filled in onCreate before the
 * layout callbacks read it.
 */
package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class KeyMappingTestActivity extends BaseActivity {
    /**
     * Device under test. It is -1 when the intent has no id extra, and onNewIntent replaces it.
     */
    public int deviceId;
    public Button keyButton;
    /**
     * Maps key name to button view id. It is filled in onCreate and walked by sendKeyPositions.
     * The map has a raw type, so readers cast keys to String and values to Integer.
     */
    public final HashMap buttonIds = new HashMap();
    /**
     * Set false after the first layout callback runs sendKeyPositions, even if that call returned
     * early, so at most one of the two listeners sends positions.
     */
    public boolean pendingLayout = true;
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppUtils.logLong(action);
            if (action != null) {
                // A missing action name defaults to 0, so it never matches. A missing device id
                // defaults to -1.
                if (action.equals("com.ixvivel.input.api.action.HANDLE_ACTION") && intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0) == 23 && intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1) == deviceId) {
                    Device device = Device.getInstance();
                    Device.DeviceConfig config = device.getConfig(device.getConfigName(deviceId));
                    String keyName = config.getLabel(intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0));
                    // A code the config has no label for shows a fixed placeholder text instead.
                    if (keyName == null) {
                        keyName = "(未支持)";
                    }
                    keyButton.setText(keyName);
                }

            }
        }
    };
    /**
     * Must run after layout, because it reads on-screen positions and sizes. Each mapped button
     * becomes a MouseConfig whose origin is the button's centre in screen coordinates. For
     * example, a 100x60 button at (200, 400) gives (250, 430). The config is then sent for the
     * activity's device. A zero coordinate or zero size on any button, or on the joystick, returns
     * from the whole method, so no keys after it and no joystick are sent.
     */
    public static void sendKeyPositions(final KeyMappingTestActivity activity) {
        int[] location = new int[2];
        GameSettings settings = GameSettings.getInstance();
        String quickKeyName = settings.getQuickKeyName(-1);
        for (String name : (Set<String>) activity.buttonIds.keySet()) {
            MouseConfig config = new MouseConfig();
            config.mode = name;
            Integer id = (Integer) activity.buttonIds.get(name);
            // A key with no stored id is skipped, and the loop continues with the next one.
            if (id == null) {
                continue;
            }
            View button = activity.findViewById(id);
            button.getLocationOnScreen(location);
            int width = button.getWidth();
            int height = button.getHeight();
            if (location[0] == 0 || location[1] == 0 || width == 0 || height == 0) {
                return;
            }
            config.origin = new Point(location[0] + width / 2, location[1] + height / 2);
            config.state = 0;
            config.accel = 0;
            // the quick key name is cleared while this key's position is sent, then restored
            if (name.equals(quickKeyName)) {
                settings.preferences.edit().putString("quick_key_name", "NONE").apply();
            }
            GameConfig.sendKeyEvents(activity, config, 0, activity.deviceId);
            if (name.equals(quickKeyName)) {
                settings.preferences.edit().putString("quick_key_name", quickKeyName).apply();
            }

        }

        Device device = Device.getInstance();
        Device.DeviceConfig config = device.getConfig(device.getConfigName(activity.deviceId));
        // The joystick is only sent when the config supports it. Its origin is the centre of the
        // joystick background view.
        if (KeyUtils.isKeySupported(config, "JOYSTICK")) {
            MouseConfig mouseConfig = new MouseConfig();
            mouseConfig.mode = "JOYSTICK";
            View joystickBg = activity.findViewById(R.id.joystick_bg);
            joystickBg.getLocationOnScreen(location);
            int width = joystickBg.getWidth();
            int height = joystickBg.getHeight();
            if (location[0] == 0 || location[1] == 0 || width == 0 || height == 0) {
                return;
            }
            mouseConfig.origin = new Point(location[0] + width / 2, location[1] + height / 2);
            // smallest whole dp value whose pixel size reaches the joystick radius
            float density = 1.0f;
            while (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, density, activity.getResources().getDisplayMetrics()) < width / 2.0f) {
                density += 1.0f;
            }
            // Gain is twice that dp count. At a density of 2.0, a background 200 px wide has a
            // radius of 100 px, which is first reached at 50 dp, so gain is 100.
            mouseConfig.gain = (int) (density * 2.0f);
            GameConfig.sendKeyEvents(activity, mouseConfig, 0, activity.deviceId);
            DragView view = activity.findViewById(R.id.btn_joystick);
            // The draggable knob gets the same pixel radius that was used to work out the gain.
            view.setRadius(width / 2.0f);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_mapping_test);
        deviceId = getIntent().getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
        enableBackNavigation();
        setTitle(R.string.device_keymapping_test);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        // Touch state is reset before any positions are sent for this device.
        InputClient.getInstance().resetTouch(deviceId, "NONE");
        Device device = Device.getInstance();
        Device.DeviceConfig config = device.getConfig(device.getConfigName(deviceId));
        if (config.isKeySupported("MOUSE")) {
            findViewById(R.id.many_keys).setVisibility(View.VISIBLE);
            // The byte 23 passed here is the same action name the receiver waits for.
            InputClient.getInstance().sendProfile(deviceId, new ArrayList<>(), (byte) 2, (byte) 23, (byte) 0, new ArrayList<>(), (byte) 0);
            // At least four names are needed. Indexes 0 to 3 go to the up, down, left and right
            // buttons in that order, and a shorter list throws IndexOutOfBoundsException.
            List<String> keyNames = config.getNavigateKeyNames(0);
            Button up = (Button) findViewById(R.id.btn_nav_up);
            buttonIds.put(keyNames.get(0), up.getId());
            up.setText(KeyUtils.getKeyLabel(config, keyNames.get(0)));
            up.setVisibility(View.VISIBLE);
            Button down = (Button) findViewById(R.id.btn_nav_down);
            buttonIds.put(keyNames.get(1), down.getId());
            down.setText(KeyUtils.getKeyLabel(config, keyNames.get(1)));
            down.setVisibility(View.VISIBLE);
            Button left = (Button) findViewById(R.id.btn_nav_left);
            buttonIds.put(keyNames.get(2), left.getId());
            left.setText(KeyUtils.getKeyLabel(config, keyNames.get(2)));
            left.setVisibility(View.VISIBLE);
            Button right = (Button) findViewById(R.id.btn_nav_right);
            buttonIds.put(keyNames.get(3), right.getId());
            right.setText(KeyUtils.getKeyLabel(config, keyNames.get(3)));
            right.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.little_keys).setVisibility(View.VISIBLE);
            Button lt = (Button) findViewById(R.id.btn_lt);
            // Each face key is shown only when it is supported and not simulated. Otherwise it is
            // hidden and left out of buttonIds, so no position is sent for it.
            if (KeyUtils.isKeySupported(config, "LT") && !config.isSimulated("LT")) {
                buttonIds.put("LT", R.id.btn_lt);
                lt.setText(KeyUtils.getKeyLabel(config, "LT"));
            } else {
                lt.setVisibility(View.GONE);
            }
            Button lb = (Button) findViewById(R.id.btn_lb);
            if (KeyUtils.isKeySupported(config, "LB") && !config.isSimulated("LB")) {
                buttonIds.put("LB", R.id.btn_lb);
                lb.setText(KeyUtils.getKeyLabel(config, "LB"));
            } else {
                lb.setVisibility(View.GONE);
            }
            Button a = (Button) findViewById(R.id.btn_a);
            if (KeyUtils.isKeySupported(config, "A") && !config.isSimulated("A")) {
                buttonIds.put("A", R.id.btn_a);
                a.setText(KeyUtils.getKeyLabel(config, "A"));
            } else {
                a.setVisibility(View.GONE);
            }
            Button b = (Button) findViewById(R.id.btn_b);
            if (KeyUtils.isKeySupported(config, "B") && !config.isSimulated("B")) {
                buttonIds.put("B", R.id.btn_b);
                b.setText(KeyUtils.getKeyLabel(config, "B"));
            } else {
                b.setVisibility(View.GONE);
            }
            Button h = (Button) findViewById(R.id.btn_h);
            if (KeyUtils.isKeySupported(config, "H") && !config.isSimulated("H")) {
                buttonIds.put("H", R.id.btn_h);
                h.setText(KeyUtils.getKeyLabel(config, "H"));
            } else {
                h.setVisibility(View.GONE);
            }
            Button m = (Button) findViewById(R.id.btn_m);
            if (KeyUtils.isKeySupported(config, "M") && !config.isSimulated("M")) {
                buttonIds.put("M", R.id.btn_m);
                m.setText(KeyUtils.getKeyLabel(config, "M"));
            } else {
                m.setVisibility(View.GONE);
            }
            Button ext1 = (Button) findViewById(R.id.btn_ext1);
            if (KeyUtils.isKeySupported(config, "EXT1") && !config.isSimulated("EXT1")) {
                buttonIds.put("EXT1", R.id.btn_ext1);
                ext1.setText(KeyUtils.getKeyLabel(config, "EXT1"));
            } else {
                ext1.setVisibility(View.GONE);
            }
            ((Button) findViewById(R.id.btn_nav_up)).setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.btn_nav_down)).setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.btn_nav_left)).setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.btn_nav_right)).setVisibility(View.INVISIBLE);
        }
        // A hidden joystick matches the support check in sendKeyPositions, which then skips it.
        if (!KeyUtils.isKeySupported(config, "JOYSTICK")) {
            findViewById(R.id.joystick).setVisibility(View.GONE);
        }

        // Both panels get a listener, and whichever fires first with pendingLayout still true
        // sends the positions.
        final View manyKeys = findViewById(R.id.many_keys);
        manyKeys.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The listener removes itself first, so later layout passes never resend.
                manyKeys.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (pendingLayout) {
                    KeyMappingTestActivity.sendKeyPositions(KeyMappingTestActivity.this);
                    pendingLayout = false;
                }
            }
        });

        final View littleKeys = findViewById(R.id.little_keys);
        littleKeys.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                littleKeys.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (pendingLayout) {
                    KeyMappingTestActivity.sendKeyPositions(KeyMappingTestActivity.this);
                    pendingLayout = false;
                }
            }
        });
        // keyButton is assigned before registering, because onReceive writes to it.
        keyButton = (Button) findViewById(R.id.btn_key);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        unregisterReceiver(actionReceiver);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the id changes. The buttons, sent positions and touch reset from onCreate are not
        // redone for the new id.
        deviceId = intent.getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
    }
}
