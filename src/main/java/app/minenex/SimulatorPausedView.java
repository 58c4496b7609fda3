/*
 * Draggable overlay marking the simulator's quick-pause point. After the first layout it measures
 * how far the content sits below the window's y and shifts the window up by that amount. A drag
 * moves and clamps the window. On release, the view's center is stored as simulatorQuickPauseX and
 * simulatorQuickPauseY in the game table and DbManager's caches, then
 * InputClient.setSimulatorParam runs for the current game. setParams must be called before layout
 * and touch, because both the layout listener and onTouchEvent use layoutParams.
 */
package app.minenex;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;

public final class SimulatorPausedView extends LinearLayout {
    public final WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams; // window layout of this overlay
    public float touchOffsetX; // raw x at touch-down, shifted when the view is clamped to the screen edge
    public float touchOffsetY; // raw y at touch-down, shifted when the view is clamped to the screen edge
    public float startLayoutX; // window x when the touch began
    public float startLayoutY; // window y when the touch began
    public final Point screenSize;
    /**
     * After the first layout, index 1 holds the vertical gap between the content's on-screen top
     * and the window y. That gap is added back when y is saved.
     */
    public int[] screenLocation;
    public final View rootLayout;

    public SimulatorPausedView(Context context) {
        super(context);
        screenSize = new Point();
        screenLocation = new int[2];
        LayoutInflater.from(context).inflate(R.layout.floatview_simulator_paused, this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            final Display display = windowManager.getDefaultDisplay();
            display.getSize(screenSize);
        }
        rootLayout = findViewById(R.id.root_layout);
        // One-shot listener: it removes itself first, so the correction runs only on the first
        // layout pass.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rootLayout.getLocationOnScreen(screenLocation);
                // Example: if y is 500 and the content appears at 560, the gap is 60 and y becomes
                // 440, so with the same gap the content lands at 500.
                screenLocation[1] -= layoutParams.y;
                layoutParams.y = layoutParams.y - screenLocation[1];
                windowManager.updateViewLayout(SimulatorPausedView.this, layoutParams);
            }
        });
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * 0 selects simulator_paused_bg; any other value selects simulator_paused_rect_bg.
     */
    public void setShape(int shape) {
        if ( shape == 0) {
            rootLayout.setBackgroundResource(R.drawable.simulator_paused_bg);
        }else {
            rootLayout.setBackgroundResource(R.drawable.simulator_paused_rect_bg);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int mx = (int) event.getRawX();
        final int my = (int) event.getRawY();
        GameSettings.getInstance();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                System.currentTimeMillis();
                touchOffsetX = mx;
                touchOffsetY = my;
                startLayoutX = layoutParams.x;
                startLayoutY = layoutParams.y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // New position is the start plus the finger's travel, clamped to the screen. At an
                // edge the touch offset is shifted so that reversing moves the view back at once.
                // Unlike SightChooserView, nothing is stored while moving.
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
                windowManager.updateViewLayout(this, layoutParams);
                break;
            }
            case MotionEvent.ACTION_UP: {
                final GameConfig gameConfig = GameConfig.getInstance();
                final String gameName = gameConfig.currentName;
                // Center x in screen space is the window x plus half the width; for example, x 100
                // with width 80 gives 140.
                int x = (int) (layoutParams.x + getWidth() / 2.f );
                final DbManager db = DbManager.getInstance();
                final SQLiteDatabase database = db.openWriteDatabase();
                final ContentValues values = new ContentValues();
                // X and y are written as separate updates, and each one opens and releases the
                // database and refreshes its own cache.
                values.put("simulatorQuickPauseX", Integer.valueOf(x));
                database.update("game", values, "gameName = ?", new String[]{gameName});
                db.release();
                db.simulatorQuickPauseXCache.put(gameName, x);
                // Center y adds half the height and the gap measured after layout, so it matches
                // where the content is drawn: y 440, height 80 and gap 60 give 540.
                int y = (int) (layoutParams.y + getHeight() / 2.f + screenLocation[1]);
                final DbManager yDb = DbManager.getInstance();
                final SQLiteDatabase yDatabase = yDb.openWriteDatabase();
                final ContentValues yValues = new ContentValues();
                yValues.put("simulatorQuickPauseY", Integer.valueOf(y));
                yDatabase.update("game", yValues, "gameName = ?", new String[]{gameName});
                yDb.release();
                yDb.simulatorQuickPauseYCache.put(gameName, y);
                final InputClient client = InputClient.getInstance();
                // Called only after both rows and both caches are updated.
                client.setSimulatorParam(gameName);
                break;
            }
        }
        // Every event is consumed so the drag keeps receiving moves and the release.
        return true;
    }
}
