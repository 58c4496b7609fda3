/*
 * A rectangular mapping key view that shows either a title or a bitmap icon, with an optional
 * outline. Its reported size is the icon's size, not the whole view's. Backgrounds switch between
 * a filled and a transparent drawable depending on whether a bitmap or outline is shown.
 */
package app.minenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig;

public final class MappingRectView extends MappingKeyView {
    /**
     * Kept for resource lookups in setGray.
     */
    public Context context2;

    public ImageView icon;
    public TextView titleView;
    public View outlineView;

    public MappingRectView(Context context) {
        super(context, R.layout.floatview_mapping_rect);
        this.context2 = context;
        icon = findViewById(R.id.ic_rect);
        titleView = findViewById(R.id.title);
        outlineView = findViewById(R.id.v_outline);
        // Config index 26 uses the rounded transparent background instead of the layout default.
        if (GameConfig.getInstance().index == 26) {
            icon.setBackgroundResource(R.drawable.float_mapping_firearms_transparent_round_bg);
        }
    }

    @Override
    public int getViewWidth() {
        // Width and height come from the icon, so callers place and centre this key by its icon
        // area.
        return icon.getWidth();
    }

    @Override
    public int getViewHeight() {
        return icon.getHeight();
    }

    @Override
    public void setShowPressed(boolean isPressed) {
    }

    @Override
    public void setGray(boolean isGray) {
        if (isGray) {
            titleView.setTextColor(context2.getResources().getColor(R.color.color_gray_80));
        } else {
            titleView.setTextColor(context2.getResources().getColor(R.color.lib_color_8));
        }
    }


    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitleString(String title) {
        titleView.setText(title);
    }

    public void setIcon(Bitmap bitmap) {
        if (bitmap != null) {
            // A non-null bitmap gets a transparent frame, while null falls back to the filled
            // background. Either way the title text is cleared.
            icon.setBackgroundResource(R.drawable.float_mapping_firearms_transparent_bg);
        } else {
            icon.setBackgroundResource(R.drawable.float_mapping_firearms_bg);
        }
        ((ImageView) findViewById(R.id.iv_icon)).setImageBitmap(bitmap);
        titleView.setText(null);
    }

    public void setIconSize(int width, int height) {
        // Replaces the icon's layout params entirely, keeping it centred in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(params);
    }

    public void showOutline(int width, int height) {
        // The outline is sized independently of the icon and stays visible; this class never hides
        // it again.
        icon.setBackgroundResource(R.drawable.float_mapping_firearms_transparent_bg);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        outlineView.setLayoutParams(params);
        outlineView.setVisibility(VISIBLE);
    }
}
