package app.minenex;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.floatview.ShadowLineView;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The key-mapping editor over the game, and the key locations shown over it: one key view per
 * binding of the current game's config for the selected device, at the binding's origin. While
 * editing, the keys are dragged into place, a key pressed on the device (HANDLE_ACTION, reported
 * while the editor is open) is added as a single or combination ("k1_k2") key, the property
 * panels' results are taken up, and save opens SaveConfigView with the bindings.
 */
public final class MineNexView extends RelativeLayout {
    public final Context context;
    /** Editing, or only showing where the keys are. */
    public final boolean editing;
    /** The bindings being edited, one per key view. */
    public final ArrayList<MouseConfig> controlDescriptors = new ArrayList<>();
    /** The area drawn around a key, by key name. */
    public final HashMap<String, View> areaViews = new HashMap<>();
    private final HashMap<String, MappingKeyView> mappingKeys = new HashMap<>();
    private final ShadowLineView shadowLines;

    /** 0: a single key is added, 1: a combination of two. */
    public int editMode = 0;
    /** Which key of a combination the next key pressed fills: 0 the first, 1 the second. */
    public int selectedIndex = 0;
    public String pendingKey2;
    public String lastKey2;
    public TextView descView;
    public TextView keyView;
    public TextView nameView;
    public TextView hintView;
    public TextView currentConfigText;
    public View extendPanel;
    public View comboPanel;
    /** The config the editor was opened on (null: none yet), a new one, and who hears of a save. */
    public Pair<Integer, String> config;
    public boolean isNewConfig;
    public BigFloatView.ConfigHandler configHandler;
    private boolean receiverRegistered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixvivel.input.api.action.HANDLE_ACTION".equals(action)) {
                onKeyReported(intent);
            } else if ("com.ixvivel.game.floatview.FloatViewSaveConfig".equals(action)) {
                // saved: editing ends, and the config now bound to the device is applied
                if (!intent.getBooleanExtra("cancel", true)) {
                    OverlayManager.getInstance().removeKeyPanel();
                }
            } else {
                // the combination panel's two keys name the combination key it edits
                MouseConfig device = DeviceManager.getInstance().device;
                if (action.endsWith("CombinationKey.result") && intent.getBooleanExtra("save", false) && device != null) {
                    device.mode = intent.getStringExtra("key1") + "_" + intent.getStringExtra("key2");
                }
                OverlayManager overlays = OverlayManager.getInstance();
                if (action.endsWith("MappingSimulator.update")) {
                    // 0: the key's panel asks for the simulator's cursor; 1, 2: it is left or
                    // saved (into the key's cursor), and the key's panel comes back
                    if (intent.getIntExtra("type", 0) == 0) {
                        overlays.showSimulatorView();
                    } else {
                        overlays.removeSimulatorView();
                        overlays.showStuckPanel();
                    }
                } else if (action.endsWith("PropertyMouse.result") && device != null && device.touchMode == 1) {
                    // the mouse keeps to a region: it is placed over the screen
                    overlays.showMouseRect(device.touchBounds.isEmpty() ? defaultMouseRegion() : device.touchBounds);
                } else if (action.endsWith("MacroQuickSetting.result") && intent.getBooleanExtra("more_action", false) && device != null) {
                    // the quick setting's more: the key becomes a macro key, whose panel gives it steps
                    device.state = 2;
                    overlays.showKeyProperty(device);
                } else if (action.endsWith("MappingMouseRect.update")) {
                    // saved (into the key's bounds) or left
                    overlays.removeMouseRect();
                }
                // a property panel or a key view changed the binding it edits: show the change
                refreshKeyViews();
            }
        }
    };

    public MineNexView(Context context, boolean editing) {
        super(context);
        this.context = context;
        this.editing = editing;
        shadowLines = new ShadowLineView(context);
        addView(shadowLines, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DeviceManager deviceManager = DeviceManager.getInstance();
        config = DbManager.getInstance().resolveConfig(deviceManager.getConfigName(), deviceManager.getDeviceName(), GameConfig.getInstance().currentName);
        if (config != null) {
            controlDescriptors.addAll(DbManager.getInstance().loadKeyInfosByConfig(config.first));
        }
        if (editing) {
            LayoutInflater.from(context).inflate(R.layout.floatview_mapping_panel, this);
            currentConfigText = findViewById(R.id.tv_current_config);
            descView = findViewById(R.id.tv_mapping_desc);
            keyView = findViewById(R.id.tv_mapping_key);
            nameView = findViewById(R.id.tv_mapping_name);
            hintView = findViewById(R.id.tv_mapping_hint);
            comboPanel = findViewById(R.id.ll_mapping_combo);
            extendPanel = findViewById(R.id.ll_mapping_extend);
            TextView single = findViewById(R.id.tv_mode_single);
            TextView combination = findViewById(R.id.tv_mode_combination);
            single.setOnClickListener(new DisableModeListener(this, single, combination));
            combination.setOnClickListener(new EnableModeListener(this, single, combination));
            descView.setOnClickListener(new SingleModeClickListener(this));
            keyView.setOnClickListener(new DualModeClickListener(this));
            findViewById(R.id.tv_mapping_add).setOnClickListener(new SaveClickListener2(this));
            findViewById(R.id.tv_mapping_all_keys).setOnClickListener(new SimpleMappingToggleListener(this));
            findViewById(R.id.tv_mapping_save).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OverlayManager.getInstance().showSaveConfig(MineNexView.this);
                }
            });
            findViewById(R.id.tv_mapping_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OverlayManager.getInstance().removeKeyPanel();
                }
            });
            if (config != null) {
                currentConfigText.setText(context.getString(R.string.current_config, config.second));
            }
            // the device's keys, for adding one without pressing it
            Device.DeviceConfig deviceConfig = deviceManager.getConfig();
            if (deviceConfig != null) {
                for (final String name : deviceConfig.getKeyNames()) {
                    TextView key = new TextView(context);
                    key.setText(KeyUtils.getKeyLabel(deviceConfig, name));
                    key.setTextColor(context.getResources().getColor(R.color.lib_color_8));
                    key.setPadding(12, 6, 12, 6);
                    key.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addShadowKey(MineNexView.this, name);
                        }
                    });
                    ((LinearLayout) extendPanel).addView(key);
                }
            }
            if (!GameSettings.getInstance().isSimpleMappingKey()) {
                extendPanel.setVisibility(View.VISIBLE);
                comboPanel.setVisibility(View.GONE);
            }
            // the step-move arrows, a cross at the bottom right, move the key chosen last
            StepMoveController.DirectionHandler stepHandler = new StepMoveController.DirectionHandler(this);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int size = context.getResources().getDimensionPixelOffset(R.dimen.step_move_size);
            int[][] places = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
            for (int direction = 0; direction < 4; direction++) {
                StepMoveView arrow = new StepMoveView(context, direction, stepHandler);
                arrow.setX(metrics.widthPixels - 3 * size + places[direction][0] * size);
                arrow.setY(metrics.heightPixels - 3 * size + places[direction][1] * size);
                addView(arrow, new LayoutParams(arrow.getViewWidth(), arrow.getViewHeight()));
            }
        }
        refreshKeyViews();
    }

    /** The key views by key name, for the views that find a key by its name (MOUSE, V1, V2). */
    public final HashMap<String, MappingKeyView> getMappingKeyHashMap() {
        return mappingKeys;
    }

    /** Key views built again from the bindings, each at its binding's origin. */
    public final void refreshKeyViews() {
        for (MappingKeyView view : mappingKeys.values()) {
            removeView(view);
        }
        for (View view : areaViews.values()) {
            removeView(view);
        }
        mappingKeys.clear();
        areaViews.clear();
        for (MouseConfig descriptor : controlDescriptors) {
            if (descriptor.mode != null && descriptor.origin != null) {
                addKeyView(descriptor);
            }
        }
        drawShadowLines();
    }

    private MappingKeyView addKeyView(final MouseConfig descriptor) {
        MappingKeyView view;
        if ("JOYSTICK".equalsIgnoreCase(descriptor.mode)) {
            view = new JoystickMappingView(context);
            // the stick's reach, as applyWeaponConfig gives it to the server: gain in dp around the origin
            int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, descriptor.gain, context.getResources().getDisplayMetrics());
            AreaShapeView area = new AreaShapeView(context);
            area.setX(descriptor.origin.x - radius);
            area.setY(descriptor.origin.y - radius);
            addView(area, 1, new LayoutParams(2 * radius, 2 * radius));
            areaViews.put(descriptor.mode, area);
        } else if (descriptor.mode.matches("V\\d+")) {
            // a key of the game's own (weapon slot, sight, squat...): a button with its name
            MappingRectView rect = new MappingRectView(context);
            rect.setTitleString(descriptor.mode);
            // laid out at once: its size is its icon's, which the placing below takes
            rect.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            rect.layout(0, 0, rect.getMeasuredWidth(), rect.getMeasuredHeight());
            view = rect;
        } else {
            view = new MappingKeyView(context);
            String[] keys = descriptor.mode.split("_");
            StringBuilder label = new StringBuilder();
            for (String key : keys) {
                label.append(label.length() > 0 ? "+" : "").append(KeyUtils.getKeyLabel(null, key));
            }
            view.setString(label.toString());
            view.setDesc(descriptor.label);
            if (keys.length > 1) {
                view.setShadowKeyName(descriptor.mode);
            }
        }
        view.setX(descriptor.origin.x - view.getViewWidth() / 2.0f);
        view.setY(descriptor.origin.y - view.getViewHeight() / 2.0f);
        addView(view, 1, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mappingKeys.put(descriptor.mode, view);
        if (editing) {
            view.setOnTouchListener(new KeyDragListener(descriptor));
            view.setFocused(descriptor == focusedKey);
        }
        return view;
    }

    /** Lines from each combination key to the keys it is made of. */
    public final void drawShadowLines() {
        shadowLines.segments.clear();
        for (MouseConfig descriptor : controlDescriptors) {
            if (descriptor.mode == null || descriptor.origin == null || !descriptor.mode.contains("_")) {
                continue;
            }
            for (String part : descriptor.mode.split("_")) {
                MappingKeyView key = mappingKeys.get(part);
                if (key != null) {
                    Point end = new Point((int) (key.getX() + key.getViewWidth() / 2.0f), (int) (key.getY() + key.getViewHeight() / 2.0f));
                    shadowLines.segments.add(shadowLines.new Segment(descriptor.origin, end, 0.5f));
                }
            }
        }
        shadowLines.invalidate();
    }

    /**
     * A key that isn't bound yet is added at the middle of the screen; the key view moves there
     * and its binding takes the place where it lands. A key already bound is left as it is.
     */
    public static void addShadowKey(MineNexView panel, String keyName) {
        for (MouseConfig descriptor : panel.controlDescriptors) {
            if (keyName.equals(descriptor.mode)) {
                return;
            }
        }
        DisplayMetrics metrics = panel.context.getResources().getDisplayMetrics();
        MouseConfig descriptor = new MouseConfig();
        descriptor.mode = keyName;
        descriptor.origin = new Point(metrics.widthPixels / 2, metrics.heightPixels / 2);
        panel.controlDescriptors.add(descriptor);
        MappingKeyView view = panel.addKeyView(descriptor);
        float x = view.getX();
        float y = view.getY();
        view.setY(metrics.heightPixels);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.X, x), PropertyValuesHolder.ofFloat(View.Y, y));
        animator.addUpdateListener(new AnchorFollowListener(panel, keyName, view));
        animator.addListener(new KeyPositionUpdater(panel, keyName, view));
        animator.start();
    }

    /** The key pressed shows in the slot it fills: the first key of a combination, or the only one. */
    public static void applyPendingKey(MineNexView panel, String keyName, String label) {
        panel.descView.setText(label != null ? label : KeyUtils.getKeyLabel(null, keyName));
        panel.hintView.setText("");
    }

    /** The keys pressed so far are dropped; the next one fills the first slot again. */
    public final void clearPendingMessages() {
        pendingKey2 = null;
        lastKey2 = null;
        selectedIndex = 0;
        if (descView != null) {
            descView.setText("");
            keyView.setText("");
            hintView.setText(R.string.mapping_press_key);
        }
    }

    /** The key chosen last, which the step-move arrows move. */
    public MouseConfig focusedKey;

    /** The key chosen last moves by dx, dy pixels, its view and area with it. */
    public final void moveFocusedKey(int dx, int dy) {
        MappingKeyView view = focusedKey != null ? mappingKeys.get(focusedKey.mode) : null;
        if (view == null) {
            return;
        }
        focusedKey.origin = new Point(focusedKey.origin.x + dx, focusedKey.origin.y + dy);
        view.setX(view.getX() + dx);
        view.setY(view.getY() + dy);
        new AnchorFollowListener(this, focusedKey.mode, view).onAnimationUpdate(null);
    }

    /** The mouse's region before one is placed: the middle of the screen, half its size. */
    private Rect defaultMouseRegion() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Rect(metrics.widthPixels / 4, metrics.heightPixels / 4, metrics.widthPixels * 3 / 4, metrics.heightPixels * 3 / 4);
    }

    /** The screen turned for another phone profile: the keys are shown again where they are bound. */
    public final void updatePhoneOrientation(int phoneId) {
        refreshKeyViews();
    }

    private void onKeyReported(Intent intent) {
        DeviceManager deviceManager = DeviceManager.getInstance();
        if (intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0) != 23
                || intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1) != deviceManager.deviceIndex
                || comboPanel.getVisibility() != View.VISIBLE) {
            return;
        }
        Device.DeviceConfig deviceConfig = deviceManager.getConfig();
        int code = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
        String name = deviceConfig != null ? deviceConfig.getName(code) : null;
        if (name == null) {
            return;
        }
        if (editMode == 1 && selectedIndex == 1) {
            lastKey2 = name;
            keyView.setText(deviceConfig.getLabel(code));
        } else {
            pendingKey2 = name;
            applyPendingKey(this, name, deviceConfig.getLabel(code));
            if (editMode == 1) {
                selectedIndex = 1;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (editing && !receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter("com.ixvivel.input.api.action.HANDLE_ACTION");
            for (String result : new String[]{"FloatViewPropertyMouse.result", "FloatViewPropertyJoystick.result",
                    "FloatViewPropertyWheel.result", "FloatViewPropertyCombinationKey.result", "FloatViewPropertyStuck.result",
                    "FloatViewPropertyMacroQuickSetting.result", "FloatViewPropertyFingerSpeedInput",
                    "FloatViewMappingJoystick.result", "FloatViewMappingMouseRect.update",
                    "FloatViewMappingMultiFingerRect.update", "FloatViewMappingSimulator.update", "FloatViewSaveConfig"}) {
                filter.addAction("com.ixvivel.game.floatview." + result);
            }
            context.registerReceiver(receiver, filter);
            // the device's keys are reported while the editor is open, instead of touching
            InputClient.getInstance().sendProfile(DeviceManager.getInstance().deviceIndex, new ArrayList<>(), (byte) 2, (byte) 23, (byte) 0, new ArrayList<>(), (byte) 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
            GameConfig.getInstance().applyPackageConfig(context, DeviceManager.getInstance().deviceIndex, GameConfig.getInstance().currentName);
        }
    }

    /** Drags a key; where it is let go becomes its binding's origin. */
    private final class KeyDragListener implements OnTouchListener {
        private final MouseConfig descriptor;
        private float downX;
        private float downY;
        private float startX;
        private float startY;

        KeyDragListener(MouseConfig descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX() - view.getX();
                    downY = event.getRawY() - view.getY();
                    startX = event.getRawX();
                    startY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setX(event.getRawX() - downX);
                    view.setY(event.getRawY() - downY);
                    // the key's area comes along, centred on it
                    new AnchorFollowListener(MineNexView.this, descriptor.mode, (MappingKeyView) view).onAnimationUpdate(null);
                    return true;
                case MotionEvent.ACTION_UP:
                    MappingKeyView key = (MappingKeyView) view;
                    for (MappingKeyView other : mappingKeys.values()) {
                        other.setFocused(other == key);
                    }
                    focusedKey = descriptor;
                    descriptor.origin = new Point((int) (view.getX() + key.getViewWidth() / 2.0f), (int) (view.getY() + key.getViewHeight() / 2.0f));
                    drawShadowLines();
                    // a tap, not a drag: the key's property panel edits its binding
                    if (Math.abs(event.getRawX() - startX) < 10 && Math.abs(event.getRawY() - startY) < 10) {
                        DeviceManager.getInstance().device = descriptor;
                        OverlayManager.getInstance().showKeyProperty(descriptor);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
