/*
 * Builds a quick-select panel that lists the keys mapped in the active configuration and applies
 * the one the user taps. When the panel is attached, it loads the configuration's key list from
 * DbManager and filters it. It then shows either the matching fixed key views, or a grid of
 * generated tiles when a mouse is connected. After the next layout pass, it reports the screen
 * centre of each fixed key view through GameConfig.sendKeyEvents. A tap reaches setStopKey through
 * the listener classes. setStopKey copies the chosen entry into the shared DeviceManager.device
 * and opens the panel that fits the current game mode.
 */
package app.minenex;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.shared.FeatureFlags;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PointerView extends RelativeLayout {
    public Context context;
    public View windowLayout;
    /**
     * Taken from the layout params of the inflated window, not from measurement, so it is known
     * before any layout pass.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * These five detector values are copied once, when the view is built. setStopKey later uses
     * these copies, not fresh values from WeaponDetectorClient.
     */
    public int detectorX;
    public int detectorY;
    public boolean detectorEnabled;
    public int detectorMode;
    public int detectorStyle;
    public RelativeLayout keyMouseLayout;
    public LinearLayout keySelectLayout;
    /**
     * The keys the user can pick. onAttachedToWindow rebuilds this list only when the
     * configuration has at least one entry; an empty configuration leaves the previous list in
     * place.
     */
    public ArrayList<MouseConfig> keyItems = new ArrayList<>();
    public final DeviceManager settings;
    /**
     * False means the next onLayout must report the key positions again; onAttachedToWindow resets
     * it after each rebuild.
     */
    public boolean laidOut = false;
    /**
     * Tiles this view added to keyMouseLayout. They are kept here so a later attach can remove
     * them instead of stacking a second set.
     */
    private final ArrayList<View> keyTiles = new ArrayList<>();

    public PointerView(Context context) {
        super(context);
        this.context = context;
        this.settings = DeviceManager.getInstance();
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_fps_quick_select, this);
        windowLayout = findViewById(R.id.fps_quick_window_layout);
        viewWidth = windowLayout.getLayoutParams().width;
        viewHeight = windowLayout.getLayoutParams().height;
        WeaponDetectorClient d = WeaponDetectorClient.getInstance();
        detectorX = d.currentWeapon;
        detectorY = d.cachedIndex;
        detectorMode = d.cachedLeft;
        detectorEnabled = d.canUseContinuousFire();
        detectorStyle = d.bagIndex;
    }

    /**
     * Only the first entry in keyItems whose mode equals keyName is applied. If no entry matches,
     * or KeyUtils rejects the name, nothing changes and no panel is shown.
     */
    private void setStopKey(String keyName) {
        if (!KeyUtils.isKeySupported(null, keyName)) return;

        for (int i = 0; i < keyItems.size(); i++) {
            MouseConfig item = keyItems.get(i);
            if (!keyName.equals(item.mode)) continue;

            // Created on first use so that copyFrom always has a target.
            if (settings.device == null) {
                settings.device = new MouseConfig();
            }
            settings.device.copyFrom(item);

            // Macro mode opens the default panel. Any other mode opens the weapon panel, using the
            // detector values cached by the constructor.
            if (FeatureFlags.isMacroMode(GameConfig.getInstance().index)) {
                OverlayManager.getInstance().showDefaultPanel();
            } else {
                OverlayManager om = OverlayManager.getInstance();
                int x = detectorX;
                int y = detectorY;
                int mode = detectorMode;
                boolean enabled = detectorEnabled;
                int style = detectorStyle;

                om.showWeaponPanel(enabled, x, y, mode, style);
            }
            // The icon is hidden only after a match has been applied; an unmatched tap leaves it
            // as it was.
            OverlayManager.getInstance().setIconVisible(false);
            break;
        }
    }

    /**
     * Runs again on every attach, so all listeners, labels and tiles are rebuilt each time. Each
     * fixed key view starts invisible, and only keys present in the filtered list are shown again
     * below.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new CloseListener());

        TextView keyA = (TextView) findViewById(R.id.ic_a);
        keyA.setText(KeyUtils.getKeyLabel(null, "A"));
        keyA.setTextColor(KeyUtils.getColor(keyA.getCurrentTextColor(), null, "A"));
        keyA.setOnClickListener(new ButtonAListener(this));
        keyA.setVisibility(INVISIBLE);

        // Keys that KeyUtils reports as simulated get a fixed 15-unit text size so their labels
        // fit.
        if (KeyUtils.isSimulated("A")) {
            keyA.setTextSize(15.0f);
        }
        TextView keyB = (TextView) findViewById(R.id.ic_b);
        keyB.setText(KeyUtils.getKeyLabel(null,"B"));
        keyB.setTextColor(KeyUtils.getColor(keyB.getCurrentTextColor(), null, "B"));
        keyB.setOnClickListener(new ButtonBListener(this));
        keyB.setVisibility(INVISIBLE);

        if (KeyUtils.isSimulated("B")) { keyB.setTextSize(15.0f); }
        TextView keyLb = (TextView) findViewById(R.id.ic_lb);
        keyLb.setText(KeyUtils.getKeyLabel(null,"LB"));
        keyLb.setTextColor(KeyUtils.getColor(keyLb.getCurrentTextColor(), null,"LB"));
        keyLb.setOnClickListener(new ButtonLbListener(this));
        keyLb.setVisibility(INVISIBLE);

        if (KeyUtils.isSimulated("LB")) {
            keyLb.setTextSize(15.0f);
        }
        TextView keyLt = (TextView) findViewById(R.id.ic_lt);
        keyLt.setText(KeyUtils.getKeyLabel(null,"LT"));
        keyLt.setTextColor(KeyUtils.getColor(keyLt.getCurrentTextColor(), null,"LT"));
        keyLt.setOnClickListener(new ButtonLtListener(this));
        keyLt.setVisibility(INVISIBLE);
        if (KeyUtils.isSimulated("LT")) { keyLt.setTextSize(15.0f); }
        // The H key has two views: this image and the text view below. Which one is shown is
        // decided later, from the H label.
        ImageView keyH_Png = (ImageView) findViewById(R.id.ic_h);
        keyH_Png.setImageResource(R.drawable.logo);
        keyH_Png.setOnClickListener(new KeyHIconClickListener(this));
        keyH_Png.setVisibility(View.INVISIBLE);
        TextView keyH = (TextView) findViewById(R.id.tv_h);
        keyH.setText(KeyUtils.getKeyLabel(null, "H"));
        keyH.setTextColor(KeyUtils.getColor(keyH.getCurrentTextColor(), null,"H"));
        keyH.setOnClickListener(new KeyHClickListener(this));
        keyH.setVisibility(INVISIBLE);
        if (KeyUtils.isSimulated("H")) { keyH.setTextSize(15.0f); }
        TextView keyM = (TextView) findViewById(R.id.ic_m);
        keyM.setText(KeyUtils.getKeyLabel(null,"M"));
        keyM.setTextColor(KeyUtils.getColor(keyM.getCurrentTextColor(), null,"M"));
        keyM.setOnClickListener(new KeyMClickListener(this));
        keyM.setVisibility(INVISIBLE);
        if (KeyUtils.isSimulated("M")) {
            keyM.setTextSize(15.0f);
        }
        TextView keyExt1 = (TextView) findViewById(R.id.ic_ext1);
        keyExt1.setText(KeyUtils.getKeyLabel(null,"EXT1"));
        keyExt1.setTextColor(KeyUtils.getColor(keyExt1.getCurrentTextColor(), null, "EXT1"));
        keyExt1.setOnClickListener(new KeyExt1ClickListener(this));
        keyExt1.setVisibility(INVISIBLE);
        // A label that is not simulated and is one or two characters long, for example "F1", gets
        // a larger 18sp size. Longer labels keep the size from the layout.
        if (KeyUtils.isSimulated("EXT1")) {
            keyExt1.setTextSize(15.0f);
        } else {
            String s = KeyUtils.getKeyLabel(null, "EXT1");
            if (s != null && s.length() <= 2) {
                keyExt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            }
        }
        keySelectLayout = (LinearLayout) findViewById(R.id.ll_key_select);
        keyMouseLayout =  (RelativeLayout)findViewById(R.id.rl_keymouse_key_select);
        // Removes the tiles from an earlier attach before new ones are created.
        for (View tile : keyTiles) keyMouseLayout.removeView(tile);
        keyTiles.clear();
        // With a mouse connected, the fixed gamepad layout is hidden and the free grid of
        // generated tiles is used instead.
        if (AppUtils.isMouseConnected()) {
            keySelectLayout.setVisibility(GONE);
            keyMouseLayout.setVisibility(VISIBLE);
        }
        DeviceManager settings = DeviceManager.getInstance();
        DbManager db = DbManager.getInstance();
        // A negative id means no stored configuration matches the current config, device and game
        // names, so items stays null and the early exit below is taken.
        int idx = db.getConfigId(settings.getConfigName(),settings.getDeviceName(), GameConfig.getInstance().currentName);
        List<MouseConfig> items = null;
        if (idx >= 0){
            db = DbManager.getInstance();
            items = db.loadKeyInfosByConfig(idx);
        }
        // Early exit shows the "no key" text and leaves keyItems unchanged.
        if (items == null || items.size() == 0) {
            findViewById(R.id.no_key).setVisibility(View.VISIBLE);
            return;
        }
        keyItems = new ArrayList<>();
        // Name of the key set as the quick key for this device; it is left out of the list, just
        // as JOYSTICK is.
        String string = GameSettings.getInstance().getQuickKeyName(settings.deviceIndex);
        int type = GameConfig.getInstance().index;
        for (int i = 0; i < items.size(); ++i) {
            MouseConfig item = items.get(i);
            if ("JOYSTICK".equals(item.mode) || string != null && string.equals(item.mode)) continue;
            // Macro mode keeps only entries with state 2. Other modes keep entries with state 0,
            // accel 0 or 1, and offset or invert equal to 1. For example, state 0, accel 1, offset
            // 0, invert 1 is kept; state 0, accel 2 is dropped.
            if (FeatureFlags.isMacroMode(type)) {
                if (item.state != 2) continue;
            }else {
                if (item.state != 0) continue;
                if (item.accel != 0 && item.accel != 1 || item.offset != 1 && item.invert != 1) continue;
            }
            keyItems.add(item);
        }
        // If the filter removed every entry, every entry except JOYSTICK and the quick key is
        // listed instead, so the panel is not empty just because of the state rules.
        if (this.keyItems.size() == 0) {
            for (int i = 0; i < items.size(); ++i) {
                MouseConfig item = items.get(i);
                if ("JOYSTICK".equals(item.mode) || string != null && string.equals(item.mode)) continue;
                keyItems.add(item);
            }
        }
        TextView noKeyText = (TextView) findViewById(R.id.no_key);
        noKeyText.setText(FeatureFlags.isMacroMode(type) ? R.string.property_setting_no_macro_key : R.string.property_setting_no_assist_key);
        // After the fallback the list can be empty only if every stored entry was JOYSTICK or the
        // quick key.
        noKeyText.setVisibility(this.keyItems.size() != 0 ? View.GONE : View.VISIBLE);
        int iconWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        int iconHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
        // Half the extra width of the pressed icon. For example, widths of 40 and 48 pixels give a
        // gap of 4 pixels between tiles.
        int iconGap = (this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press)
                - this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width))
                / 2;
        for (int i = 0; i < keyItems.size(); ++i) {
            String keyName = this.keyItems.get(i).mode;
            // Tiles are created in list order and tapping one applies its key through
            // PadButtonListener; keys without a fixed view can still appear here.
            if (AppUtils.isMouseConnected()) {
                TextView view = new TextView(this.context);
                view.setLayoutParams(new RelativeLayout.LayoutParams(iconWidth, iconHeight));
                view.setText(KeyUtils.getKeyLabel(null, keyName));
                view.setEnabled(true);
                view.setClickable(false);
                view.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                view.setTextColor(0xFF00FFFF);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                view.setGravity(Gravity.CENTER);
                view.setTypeface(null,Typeface.BOLD);
                view.setOnClickListener(new PadButtonListener(this, keyName));
                keyMouseLayout.addView(view);
                keyTiles.add(view);
                // keys are placed on a grid of five columns
                int columns = 5;
                // Column is i mod 5 and row is i div 5. For example, i = 7 lands in column 2, row
                // 1, at x = 2 × (iconWidth + iconGap) and y = iconHeight + iconGap.
                view.setX(i % columns * (iconWidth + iconGap));
                view.setY(i / columns * (iconHeight + iconGap));

            } else if (keyName.equals("A")) {
                keyA.setVisibility(View.VISIBLE);
            } else if (keyName.equals("B")) {
                keyB.setVisibility(View.VISIBLE);
            } else if (keyName.equals("LB")) {
                keyLb.setVisibility(View.VISIBLE);
            } else if (keyName.equals("LT")) {
                keyLt.setVisibility(View.VISIBLE);
            } else if (keyName.equals("M")) {
                keyM.setVisibility(View.VISIBLE);
            } else if (keyName.equals("H")) {
                // When the H label is "R", the logo image stands in for the text view.
                if ("R".equals(KeyUtils.getKeyLabel(null,"H"))) {
                    keyH_Png.setVisibility(View.VISIBLE);
                }else {
                    keyH.setVisibility(View.VISIBLE);
                }
            } else if (keyName.equals("EXT1")) {
                keyExt1.setVisibility(View.VISIBLE);
            }
        }
        // Makes the next onLayout report the key positions again for this rebuilt layout.
        laidOut = false;
    }


    /**
     * Runs the position report only on the first layout after an attach. It sends all seven fixed
     * keys, including ones left invisible, because invisible views still get positions. HashMap
     * order is unspecified, so the send order can differ between runs.
     */
    @Override
    public final void onLayout(boolean foo, int bar, int baz, int qux, int quix) {
        super.onLayout(foo, bar, baz, qux, quix);
        if (!laidOut) {
            laidOut = true;
            HashMap<String, Integer> views = new HashMap<>();
            views.put("LT", R.id.ic_lt);
            views.put("LB", R.id.ic_lb);
            views.put("A", R.id.ic_a);
            views.put("B", R.id.ic_b);
            // H maps to the image view ic_h, not the text view tv_h, so the reported H position is
            // the image's.
            views.put("H", R.id.ic_h);
            views.put("M", R.id.ic_m);
            views.put("EXT1", R.id.ic_ext1);
            int[] location = new int[2];
            for (String button : views.keySet()) {
                MouseConfig item = new MouseConfig();
                item.mode = button;
                Integer id = views.get(button);
                if (id != null) {
                    View view = findViewById(id);
                    view.getLocationOnScreen(location);
                    int width = view.getWidth();
                    int height = view.getHeight();
                    // The position sent is the view's centre on the screen. For example, a 60×40
                    // view at (100, 200) gives (130, 220).
                    int x = location[0] + width / 2;
                    int y = location[1] + height / 2;
                    item.origin = new Point(x, y);

                    // Each key goes out as a fresh MouseConfig that has only the mode and origin
                    // set.
                    GameConfig.sendKeyEvents(context, item, 0, settings.deviceIndex);
                }
            }
        }
    }

    /**
     * Static entry point that lets the listener classes reach the private setStopKey.
     */
    public static void onKeyTapped(PointerView view, String keyName) {
        view.setStopKey(keyName);
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }
}
