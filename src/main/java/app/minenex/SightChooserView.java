/*
 * Draggable overlay that shows the current sight value and lets a tap cycle it. The constructor
 * reads the screen size, the detector index and the default sight from WeaponDetectorClient, and
 * uses the default when the stored value is negative. A drag moves the window, clamps it to the
 * screen, and writes its position to the game table and DbManager's cache on every move. A short,
 * nearly still tap calls toggleSight. setParams must be given the window's layout params before
 * any touch, because onTouchEvent reads and edits them.
 */
package app.minenex;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;

public final class SightChooserView extends LinearLayout {
    public final Context context;
    public final TextView sightText;
    public WindowManager.LayoutParams layoutParams; // window layout of this overlay
    public final WindowManager windowManager;
    public float touchOffsetX; // raw x at touch-down, shifted when the view is clamped to the screen edge
    public float touchOffsetY; // raw y at touch-down, shifted when the view is clamped to the screen edge
    public float startLayoutX; // window x when the touch began
    public float startLayoutY; // window y when the touch began
    public long touchDownTime; // time of the touch-down, used to detect a tap
    public final Point screenSize;

    public int detectorId;
    /**
     * Value on the label; toggleSight moves it along a cycle chosen by defaultSight.
     */
    public int currentSight;
    public int defaultSight;

    public SightChooserView(Context context) {
        super(context);
        screenSize = new Point();
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_sight_chooser, this);
        sightText = findViewById(R.id.sight);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            final Display display = windowManager.getDefaultDisplay();
            display.getSize(screenSize);
        }
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        detectorId = client.cachedIndex;
        defaultSight = WeaponDetectorClient.toResolutionCode(client.getPinchIntensity(detectorId));
        currentSight = client.getValidAssistGet(detectorId);
        // Negative values are replaced by the default sight.
        if (currentSight < 0) currentSight = defaultSight;
        sightText.setText(String.valueOf(currentSight));
        // The stored alpha is a percentage with a default of 75, so 75 becomes 0.75.
        sightText.setAlpha(GameSettings.getInstance().preferences.getInt("sight_chooser_alpha", 75) / 100.f);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used rather than view-relative ones, because the view itself
        // moves during the drag.
        final int mx = (int) event.getRawX();
        final int my = (int) event.getRawY();
        switch (event.getAction()) {
            // Records the finger and the window origin at touch-down. Each move is computed from
            // these rather than from the previous move, so rounding does not build up.
            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
                touchOffsetX = mx;
                touchOffsetY = my;
                startLayoutX = layoutParams.x;
                startLayoutY = layoutParams.y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // New x is the start plus the finger's travel. For example, with the window at 100
                // and the touch at 300, a finger at 250 gives 50. Past an edge the view is pinned
                // and touchOffset is moved so that the same formula yields the pinned position, so
                // reversing the finger moves the view back at once.
                layoutParams.x = (int) (startLayoutX + mx - touchOffsetX);
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                    touchOffsetX = startLayoutX + mx - layoutParams.x;
                } else if (layoutParams.x > screenSize.x - getWidth()) {
                    layoutParams.x = screenSize.x - getWidth();
                    touchOffsetX = startLayoutX + mx - layoutParams.x;
                }
                layoutParams.y = (int) (startLayoutY + my - touchOffsetY);
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                    touchOffsetY = startLayoutY + my - layoutParams.y;
                } else if (layoutParams.y > screenSize.y - getHeight()) {
                    layoutParams.y = screenSize.y - getHeight();
                    touchOffsetY = startLayoutY + my - layoutParams.y;
                }
                final GameConfig gameConfig = GameConfig.getInstance();
                final DbManager db = DbManager.getInstance();
                final String gameName = gameConfig.currentName;
                final Point point = new Point(layoutParams.x, layoutParams.y);
                // Every move event opens the writable database, updates the current game's row and
                // releases it, so the saved position follows the drag.
                final SQLiteDatabase database = db.openWriteDatabase();
                // Example packing: x 50 and y 200 give 200 << 16 | 50 = 13107250.
                final ContentValues values = new ContentValues();
                // y in the high 16 bits, x in the low 16 bits
                values.put("sightChooserPos", Integer.valueOf(point.y << 16 | point.x));
                database.update("game", values, "gameName = ?", new String[]{gameName});
                db.release();
                // The cache gets its own copy of the point, separate from the local one.
                db.sightChooserPosMap.put(gameName, new Point(point));
                // The window is moved after saving, so the store and the display both use the
                // clamped params.
                windowManager.updateViewLayout(this, layoutParams);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Distance from the stored touch offset to the release point. A tap needs this
                // within the touch slop and less than 500 ms since touch-down.
                final float dx = touchOffsetX - mx;
                final float dy = touchOffsetY - my;
                final double amount = Math.sqrt(dx * dx + dy * dy);
                final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                if (amount <= touchSlop && System.currentTimeMillis() - touchDownTime < 500) {
                    toggleSight();
                }
                break;
            }
        }
        // Every event is consumed so the drag keeps receiving moves.
        return true;
    }

    // Cycles 8 -> 6 -> 4 -> 8 or 6 -> 4 -> 3 -> 6, depending on the default sight.
    public final void toggleSight() {
        // Any current value outside the cycle restarts it at the default. With a default other
        // than 8 or 6 the value stays the same, but it is still shown and, in bag mode, sent.
        if (defaultSight == 8) {
            switch (currentSight) {
                case 6: currentSight = 4; break;
                case 8: currentSight = 6; break;
                default: currentSight = 8; break;
            }
        } else if (defaultSight == 6) {
            switch (currentSight) {
                case 4: currentSight = 3; break;
                case 6: currentSight = 4; break;
                default: currentSight = 6; break;
            }
        }
        sightText.setText(String.valueOf(currentSight));
        // The detector gets the new sight only in bag mode; otherwise only the label changes.
        if (GameSettings.getInstance().isBagMode()) {
            WeaponDetectorClient.getInstance().setShotType(detectorId, currentSight);
        }
    }

    /**
     * Must be the params the view was added with, since onTouchEvent edits them and passes them to
     * updateViewLayout.
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
