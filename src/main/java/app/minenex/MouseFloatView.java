package app.minenex;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

/**
 * Mouse pointer overlay. It either moves its own small window or translates the pointer image
 * inside a full-screen window.
 */
final public class MouseFloatView extends LinearLayout {
    public final ImageView mouseImage, clickedImage;
    public final View container;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    /**
     * Starts at (-1, -1) until the first moveMouse call or the first layout pass.
     */
    public final PointF position = new PointF(-1, -1);
    /**
     * Fixed at construction from blockUntrustedTouches; it decides both the layout used and how
     * moveMouse positions the pointer.
     */
    public final boolean useWindow;
    /**
     * frameIndex is always 0 or 1. alpha is a percentage from 0 to 100.
     */
    public int frameIndex = 0, alpha;
    public final FrameAnimator flipTask = new FrameAnimator(this);

    public static final class MouseStyle {
        public int id;
        public int[] frames;
        public boolean animated;
        public String displayName;

        public MouseStyle(int id, int[] frames, boolean animated, String displayName) {
            this.id = id;
            this.frames = frames;
            this.animated = animated;
            this.displayName = displayName;
        }
    }

    /**
     * Looked up by id. A second frame of 0 means there is no alternate image, so the pointer does
     * not change.
     */
    public static final MouseStyle[] STYLES = {
            new MouseStyle(0, new int[]{R.drawable.mouse, R.drawable.mouse1}, false, "默认"),
            new MouseStyle(1, new int[]{R.drawable.mouse_ipad, 0}, true, "iStyle"),
            new MouseStyle(2, new int[]{R.drawable.mouse_summoner, 0}, false, "Summoner"),
            new MouseStyle(3, new int[]{R.drawable.mouse_geometry_dash, 0}, false, "Geometry Dash"),
            new MouseStyle(4, new int[]{R.drawable.mouse_eggplant, 0}, false, "Eggplant"),
            new MouseStyle(5, new int[]{R.drawable.mouse_edge, 0}, false, "Edge"),
            new MouseStyle(6, new int[]{R.drawable.mouse_paragon, 0}, false, "Paragon"),
            new MouseStyle(7, new int[]{R.drawable.mouse_tiktok, 0}, false, "Tiktok"),
            new MouseStyle(8, new int[]{R.drawable.mouse_stain_of_paint, 0}, false, "Stain of Paint"),
            new MouseStyle(9, new int[]{R.drawable.mouse_starter_abstract_space, 0}, false, "Starter Abstract Space"),
            new MouseStyle(10, new int[]{R.drawable.mouse_material_meteorite, 0}, false, "Material Meteorite"),
            new MouseStyle(11, new int[]{R.drawable.mouse_super_smash_bros_master_hand, 0}, false, "Super Smash Bros Master Hand"),
            new MouseStyle(12, new int[]{R.drawable.mouse_infinity_gauntlet, 0}, false, "Infinity Gauntlet"),
            new MouseStyle(13, new int[]{R.drawable.mouse_transparent, 0}, true, "Transparent"),
    };
    /**
     * id -1 never matches a stored setting; this style is reached only through the mouse-device
     * check in findStyle.
     */
    public static final MouseStyle DEFAULT_STYLE = new MouseStyle(-1, new int[]{R.drawable.mouse_knife, 0}, false, "默认");

    public final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // 隐藏按住图标
            clickedImage.setVisibility(GONE);
        }
    };
    public Size mouseSize;
    public MouseStyle style;

    public MouseFloatView(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        super(context);
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        useWindow = InputClient.getInstance().blockUntrustedTouches != 0;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (useWindow) {
            layoutInflater.inflate(R.layout.floatview_mouse2, this);
            // The window is only as large as the pointer and is moved by its x/y; otherwise it
            // covers the screen and only the image moves.
            layoutParams.width = layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            layoutInflater.inflate(R.layout.floatview_mouse, this);
            layoutParams.width = layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        container = findViewById(R.id.container);
        mouseImage = (ImageView) findViewById(R.id.mouse);
        clickedImage = (ImageView) findViewById(R.id.clicked);
        // Runs once, on the first layout, when the on-screen location is known. Resetting position
        // to 0 makes the stored point differ, so moveMouse really applies it, even for the initial
        // (-1, -1).
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float x = position.x, y = position.y;
                position.x = position.y = 0;
                moveMouse(x, y);
            }
        });
        // Starts the two-frame flip; FrameAnimator reschedules itself every 250 ms.
        mouseImage.postDelayed(flipTask, 250);

        style = findStyle(GameSettings.getInstance().preferences.getInt("mouse_id", 0));

        alpha = GameSettings.getInstance().preferences.getInt("mouse_alpha", 100);

        // Only animated styles use the drawable size. Every other style gets 0×0, so its image's
        // top-left corner sits on the point instead of being centered.
        if (style.animated) {
            Drawable pointer = getResources().getDrawable(style.frames[0]);
            mouseSize = new Size(pointer.getIntrinsicWidth(), pointer.getIntrinsicHeight());
        } else
            mouseSize = new Size(0, 0);
        int resourceId = style.frames[frameIndex];
        if (resourceId != 0)
            mouseImage.setImageResource(resourceId);
        // A stored alpha of 50 gives 0.5 opacity; 100 gives fully opaque.
        mouseImage.setAlpha(alpha / 100f);
    }

    /**
     * Id 0 becomes DEFAULT_STYLE when any bound device or state-2 device is a mouse. An unknown id
     * falls back to STYLES[0].
     */
    public static MouseStyle findStyle(int id) {
        if (id == 0) {
            // a mouse among the bound devices selects the default style
            Device device = Device.getInstance();
            for (AccountManager.BoundDevice boundDevice : AccountManager.getInstance().boundDevices) {
                Device.DeviceConfig config = device.getConfig(boundDevice.name);
                if (config != null && config.isMouse()) {
                    return DEFAULT_STYLE;
                }
            }
            // likewise a mouse among the devices in state 2
            for (Device.DeviceState d : device.getDevicesByState(2, false)) {
                if (d.isMouse2())
                    return DEFAULT_STYLE;
            }
        }
        for (MouseStyle s : STYLES) {
            if (s.id == id)
                return s;
        }
        return STYLES[0];
    }

    public final void moveMouse(float x, float y) {
        // Unchanged coordinates do nothing, so repeated identical events cost no layout update.
        if (x != position.x || y != position.y) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            if (useWindow) {
                OverlayManager manager = OverlayManager.getInstance();
                PointF touchPoint;
                // touchPoint is read under the manager's lock. Only the reference is taken, and it
                // is used after the lock is released.
                synchronized (manager) {
                    touchPoint = manager.touchPoint;
                }
                // Window offset relative to touchPoint, centered on the pointer, plus 1 px. With
                // x=500, touchPoint.x=0 and width 40: 500-0-20+1 = 481.
                layoutParams.x = (int) (x - touchPoint.x - mouseSize.getWidth() / 2f) + 1;
                layoutParams.y = (int) (y - touchPoint.y - mouseSize.getHeight() / 2f) + 1;
                windowManager.updateViewLayout(this, layoutParams);
            } else {
                mouseImage.setTranslationX(x - mouseSize.getWidth() / 2f);
                // With the view's screen top at y=24 and a point at y=300, the image moves to 276
                // minus half its height. A negative top is not subtracted.
                if (location[1] >= 0)
                    mouseImage.setTranslationY(y - location[1] - mouseSize.getHeight() / 2f);
                else
                    mouseImage.setTranslationY(y - mouseSize.getHeight() / 2f);
            }
            position.x = x;
            position.y = y;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Only the container changes visibility; this view itself keeps its own visibility.
     */
    @Override
    public void setVisibility(int v) {
        container.setVisibility(v);
    }
}
