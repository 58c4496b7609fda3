/*
 * A full-screen overlay for dragging a target marker to pick a screen position for the current
 * mouse device. bindSession must run first: it reads DeviceManager's device, builds the marker and
 * a simulator key view, and places both at the saved cursor or at the device origin. Touch drags
 * move both views together while crosshair lines follow the marker. Save writes the marker centre
 * back as the device cursor in screen coordinates, and save and cancel both broadcast an update
 * with a type code.
 */
package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyUtils;

public final class MappingSimulatorView extends MappingKeyView {
    /**
     * Holds the key layout's position on screen and converts between screen coordinates and
     * keyLayout-local coordinates. It stays {0,0} until the first layout pass.
     */
    public final int[] windowOffset = new int[]{0, 0};

    public final RelativeLayout rootLayout;
    public final RelativeLayout keyLayout;
    public final View hLine;
    public final View vLine;

    /**
     * markerView and keyView are null until bindSession runs.
     */
    public MappingKeyView markerView;
    public SimulatorKeyView keyView;

    public final int touchSlop;
    /**
     * These fields record the state of a drag from the down event onward.
     */
    public Boolean touchingMarker = false;
    public float touchDownX;
    public float touchDownY;
    public float markerStartX;
    public float markerStartY;
    public float keyStartX;
    public float keyStartY;
    public boolean moved = false;
    public final DeviceManager session = DeviceManager.getInstance();

    public MappingSimulatorView(Context context) {
        super(context, R.layout.floatview_mapping_simulator);
        WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowService.getDefaultDisplay().getRealMetrics(displayMetrics);

        // The drag threshold is 2dp converted to pixels.
        touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        rootLayout = findViewById(R.id.root_layout);
        keyLayout = findViewById(R.id.rl_key);

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the offset is captured only once, after the first
                // layout.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                keyLayout.getLocationOnScreen(windowOffset);
            }
        });

        hLine = findViewById(R.id.h_line);
        // The crosshair lines start at -100 so they sit off screen until a drag begins.
        hLine.setY(-100);
        vLine = findViewById(R.id.v_line);
        vLine.setX(-100);

        TextView cancelView = findViewById(R.id.tv_cancle);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingSimulator.update");
                // Type 1 is sent for cancel and type 2 for save, both on the same action.
                intent.putExtra("type", 1);
                MappingSimulatorView.this.context.sendBroadcast(intent);
            }
        });

        TextView saveView = findViewById(R.id.tv_save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingSimulator.update");
                intent.putExtra("type", 2);
                // The marker's top-left plus half its size, using integer halves, gives its centre
                // in local coordinates. Adding windowOffset turns that into screen coordinates.
                session.device.cursor = new Point((int)(markerView.getX() + markerView.getWidth() / 2) + windowOffset[0],
                    (int)(markerView.getY() + markerView.getHeight() / 2) + windowOffset[1]);
                MappingSimulatorView.this.context.sendBroadcast(intent);
            }
        });

        findViewById(R.id.title).setVisibility(GONE);
    }

    @Override
    public int getViewWidth() {
        return rootLayout.getWidth();
    }

    @Override
    public int getViewHeight() {
        return rootLayout.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are used so the drag deltas don't depend on this view's own position.
        final float x = event.getRawX();
        final float y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                moved = false;
                // A drag only counts when it starts on the marker. The start positions of both the
                // marker and the key are saved so later moves can be applied as deltas.
                if (AppUtils.isTouchInView(markerView, event)) {
                    touchingMarker = true;
                    markerStartX = markerView.getX();
                    markerStartY = markerView.getY();
                    keyStartX = keyView.getX();
                    keyStartY = keyView.getY();
                } else {
                    touchingMarker = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is exceeded, moved stays true, so later tiny movements still track
                // instead of being filtered out.
                if (touchingMarker && (moved || Math.abs(touchDownX - x) > touchSlop
                    || Math.abs(touchDownY - y) > touchSlop)) {
                    moved = true;
                    final float newX = markerStartX + x - touchDownX;
                    final float newY = markerStartY + y - touchDownY;
                    markerView.setX(newX);
                    markerView.setY(newY);

                    // Each crosshair line is centred on the marker's centre.
                    float markerCenterX = newX + markerView.getViewWidth() / 2;
                    float markerCenterY = newY + markerView.getViewHeight() / 2;
                    hLine.setY(markerCenterY - hLine.getHeight() / 2);
                    vLine.setX(markerCenterX - vLine.getWidth() / 2);

                    // The key view moves by the same delta as the marker, so their offset is kept.
                    keyView.setX(keyStartX + x - touchDownX);
                    keyView.setY(keyStartY + y - touchDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchingMarker) {
                    // Lifting the finger parks the lines off screen again.
                    hLine.setY(-100 - hLine.getHeight() / 2);
                    vLine.setX(-100 - vLine.getWidth() / 2);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so touches never pass to views below the overlay.
        return true;
    }

    public void bindSession() {
        MouseConfig device = session.device;
        // Without a device there is nothing to position, and the views are left unchanged.
        if (device == null) {
            return;
        }
        keyLayout.removeAllViews();

        TextView titleText = findViewById(R.id.title);
        String key = KeyUtils.getKeyLabel(null, device.mode);
        titleText.setText(context.getString(R.string.simulator_set_position_title, key));

        markerView = new MappingKeyView(context);
        markerView.setTextBackgroundResource(R.drawable.target);
        markerView.setShowPressed(false);
        int keyWidth = markerView.getViewWidth();
        int keyHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
        keyLayout.addView(markerView);
        Point cursorPoint = device.cursor;
        // A cursor of (-1,-1) means none is saved yet, so the device origin is used. For example,
        // an origin of (500,300) with a key of 80 by 60 and an offset of (0,24) gives x = 460 and
        // y = 300 - 30 - 24 = 246.
        if (cursorPoint.x == -1 && cursorPoint.y == -1) {
            markerView.setX(device.origin.x - keyWidth / 2 - windowOffset[0]);
            markerView.setY(device.origin.y - keyHeight / 2 - windowOffset[1]);
        } else {
            markerView.setX(cursorPoint.x - keyWidth / 2  - windowOffset[0]);
            markerView.setY(cursorPoint.y - keyHeight / 2 - windowOffset[1]);
        }

        GameSettings settings = GameSettings.getInstance();
        float alpha = settings.getSimulatorAlpha() / 100;
        // A lastY of zero falls back to the size from settings. The size is in dp and becomes a
        // square bitmap side in pixels.
        int size = (device.lastY == 0) ? settings.getSimulatorSize() : device.lastY;
        int bmpSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
        keyView = new SimulatorKeyView(context, session.getConfig(), bmpSize, bmpSize);
        keyView.setAlpha(alpha);
        keyLayout.addView(keyView);
        // The key view is centred on the same point as the marker, but offset by its own half
        // size.
        if (cursorPoint.x == -1 && cursorPoint.y == -1) {
            keyView.setX(device.origin.x - bmpSize / 2f - windowOffset[0]);
            keyView.setY(device.origin.y - bmpSize / 2f - windowOffset[1]);
        } else {
            keyView.setX(cursorPoint.x - bmpSize / 2f - windowOffset[0]);
            keyView.setY(cursorPoint.y - bmpSize / 2f - windowOffset[1]);
        }
    }
}
