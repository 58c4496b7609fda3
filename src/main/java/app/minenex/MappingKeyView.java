/*
 * A floating key marker built from an inflated layout: a normal label and icon, a pressed label
 * and icon that setShowPressed swaps in, an optional description line and an index badge. applyKey
 * sets the label text and color, or the logo for the special H case, together with the
 * description. getViewWidth measures the current texts to report the marker's footprint, and can
 * widen the labels while doing so. setImageShade, setShadowKeyName and setTextBackgroundResource
 * each overwrite label backgrounds, so whichever runs last decides what shows.
 */
package app.minenex;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.KeyUtils;

public class MappingKeyView extends RelativeLayout {

    public Context context;
    /**
     * Records the state setShowPressed last applied; the constructors leave label visibility as
     * the layout defines it.
     */
    public boolean showPressed = false;
    /**
     * Last index accepted by setIndex; 0 means none has been set, since setIndex only stores
     * values from 1 to 20.
     */
    public int showIndex = 0;

    public TextView keyText;
    public TextView descText;
    public ImageView keyIcon;

    public TextView pressText;
    public ImageView pressIcon;

    public TextView indexText;

    public TextView weaponDetectText;
    public TextView assistText;
    public TextView relockMouseText;

    public int radius = 0;

    /**
     * Null until setShadowKeyName is called, which also gives both labels the shadow background.
     */
    public String shadowKeyName = null;

    public boolean focused = false;

    public MappingKeyView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.floatview_mapping_key, this);

        keyText = (TextView) findViewById(R.id.ic_key);
        descText = (TextView) findViewById(R.id.ic_desc);
        keyIcon = (ImageView) findViewById(R.id.ic_key_icon);

        pressText = (TextView) findViewById(R.id.ic_key_press);
        pressIcon = (ImageView) findViewById(R.id.ic_key_icon_press);

        indexText = (TextView) findViewById(R.id.tv_index);

        weaponDetectText = (TextView) findViewById(R.id.tv_weapon_detect);
        assistText = (TextView) findViewById(R.id.tv_assist);
        relockMouseText = (TextView) findViewById(R.id.tv_relock_mouse);

        // Half the difference between the pressed and normal icon widths, used as side margins on
        // both labels; e.g. 60 and 48 give 6 px on each side.
        int paddingH = (context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press)
                - context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 2;
        RelativeLayout.LayoutParams keyParams = (LayoutParams) keyText.getLayoutParams();
        keyParams.leftMargin = paddingH;
        keyParams.rightMargin = paddingH;
        keyText.setLayoutParams(keyParams);
        RelativeLayout.LayoutParams keyPressParams = (LayoutParams) pressText.getLayoutParams();
        keyPressParams.leftMargin = paddingH;
        keyPressParams.rightMargin = paddingH;
        pressText.setLayoutParams(keyPressParams);
    }

    /**
     * Inflates only the given layout, so every child view field stays null; setShowPressed,
     * setIndex, getViewWidth and setTextBackgroundResource use those fields without null checks,
     * so a subclass built this way has to override or avoid them.
     */
    public MappingKeyView(Context context, int layoutResID) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(layoutResID, this);
    }

    public boolean getShowPressed() {
        return showPressed;
    }

    public void setShowPressed(boolean showPressed) {
        this.showPressed = showPressed;
        // INVISIBLE rather than GONE keeps both pairs occupying layout space, so toggling does not
        // resize the marker.
        if (showPressed) {
            keyText.setVisibility(View.INVISIBLE);
            keyIcon.setVisibility(View.INVISIBLE);
            pressText.setVisibility(View.VISIBLE);
            pressIcon.setVisibility(View.VISIBLE);
        } else {
            keyText.setVisibility(View.VISIBLE);
            keyIcon.setVisibility(View.VISIBLE);
            pressText.setVisibility(View.INVISIBLE);
            pressIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setString(String key) {
        if (keyText != null) {
            keyText.setText(key);
        }
        if (pressText != null) {
            pressText.setText(key);
        }
    }

    public String getDesc() {
        if (descText != null) {
            return descText.getText().toString();
        }
        // No description view means no description is reported.
        return "";
    }

    public void setDesc(String desc) {
        if (descText != null) {
            // Null or empty text hides the line with GONE so it takes no space, and clears the
            // text so getDesc reports nothing.
            if (TextUtils.isEmpty(desc)) {
                descText.setVisibility(View.GONE);
                descText.setText("");
            } else {
                descText.setVisibility(View.VISIBLE);
                descText.setText(desc);
            }
        }
    }

    public void applyKey(String key, String desc) {
        // "H" 键在非游戏模式下显示 logo 图标
        if ("H".equals(key)
                && (!DeviceManager.isGameMode()) && (!KeyUtils.isPeriKey(key))) {
            // On this branch only the icons change; label text and color keep whatever they held
            // before.
            keyIcon.setImageResource(R.drawable.logo);
            pressIcon.setImageResource(R.drawable.logo);
        } else {
            // Both labels get the same text, and each color is computed from that label's current
            // color and the key.
            String keyLabel = KeyUtils.getKeyLabel(null, key);
            if (keyText != null) {
                keyText.setText(keyLabel);
                keyText.setTextColor(KeyUtils.getColor(keyText.getCurrentTextColor(), null, key));
            }
            if (pressText != null) {
                pressText.setText(keyLabel);
                pressText.setTextColor(KeyUtils.getColor(pressText.getCurrentTextColor(), null, key));
            }
        }
        // The description is applied on both branches.
        setDesc(desc);
    }

    public void setIndex(int index, boolean isXbox) {
        // Indexes outside 1 to 20 are ignored, leaving any earlier badge and showIndex as they
        // were.
        if ((index < 1) || (index > 20)) {
            return;
        }
        showIndex = index;
        indexText.setVisibility(View.VISIBLE);
        indexText.setText(String.valueOf(showIndex));
        indexText.setBackgroundResource(isXbox ? R.drawable.float_mapping_gp_index_after2 : R.drawable.float_mapping_gp_index_after3);
    }

    public int getShowIndex() {
        return showIndex;
    }

    public int getViewWidth() {
        // Despite being a getter this can change layout: if the key label needs less than the
        // normal icon width, both labels are forced to that width and it counts as the label's
        // need.
        int normalWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        int textWidth = (int) Layout.getDesiredWidth(keyText.getText().toString(), keyText.getPaint());
        int paddingH = textWidth + keyText.getPaddingStart() + keyText.getPaddingEnd();
        if (paddingH < normalWidth) {
            RelativeLayout.LayoutParams keyParams = (LayoutParams) keyText.getLayoutParams();
            keyParams.width = normalWidth;
            keyText.setLayoutParams(keyParams);
            RelativeLayout.LayoutParams keyPressParams = (LayoutParams) pressText.getLayoutParams();
            keyPressParams.width = normalWidth;
            pressText.setLayoutParams(keyPressParams);

            paddingH = normalWidth;
        }
        int pressWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press);
        // Pressed width plus any label overflow past the normal width: normal 48, pressed 60 and a
        // label needing 70 give 82; a label needing 30 gives 60.
        int width = pressWidth + Math.max(0, paddingH - normalWidth);

        // Only keyText is measured for the label; setString and applyKey give pressText the same
        // text.
        textWidth = (int) Layout.getDesiredWidth(descText.getText().toString(), descText.getPaint());
        paddingH = textWidth + descText.getPaddingStart() + descText.getPaddingEnd();

        // A wider description wins, e.g. a description needing 90 turns 82 into 90.
        return Math.max(width, paddingH);
    }

    public int getViewHeight() {
        // A fixed pressed-icon height; a visible description does not add to it.
        return context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
    }

    public void setGray(boolean gray) {

    }

    public void setImageShade(boolean shaded) {
        if (keyText != null) {
            Resources resources = context.getResources();
            // Shaded puts the brown circle on both labels; unshaded restores the separate normal
            // and pressed backgrounds.
            keyText.setBackground(shaded ? resources.getDrawable(R.drawable.bg_point_brown_circle)
                    : resources.getDrawable(R.drawable.float_mapping_gp_front));
        }
        if (pressText != null) {
            pressText.setBackground(shaded ? context.getResources().getDrawable(R.drawable.bg_point_brown_circle)
                    : context.getResources().getDrawable(R.drawable.float_mapping_gp_front_press));
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setTextBackgroundResource(int resid) {
        // Only the normal label changes; the pressed label keeps its background.
        keyText.setBackgroundResource(resid);
    }

    public void setShadowKeyName(String shadowKeyName) {
        this.shadowKeyName = shadowKeyName;
        if (keyText != null) {
            // Overwrites any background from setImageShade or setTextBackgroundResource; only
            // calling one of those again replaces it.
            keyText.setBackground(context.getResources().getDrawable(R.drawable.bg_point_shadow_circle));
        }
        if (pressText != null) {
            pressText.setBackground(context.getResources().getDrawable(R.drawable.bg_point_shadow_circle));
        }
    }

    public String getShadowKeyName() {
        return shadowKeyName;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean getFocused() {
        return focused;
    }

}
