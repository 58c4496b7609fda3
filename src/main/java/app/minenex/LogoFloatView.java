/*
 * Draggable floating logo that opens overlays on a tap and docks back to the top of the screen
 * after a pause. A touch slides the ball fully into view and cancels any pending dock, and
 * dragging moves the window. On release, a short still touch opens the main or status overlay, and
 * then a dock message is queued one second later. LogoHandler runs the dock: it animates the
 * window to y 0, slides the ball up, and saves the window's x for the current game in the database
 * and in InputClient. setParams must be called before the first touch.
 */
package app.minenex;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;

public final class LogoFloatView extends LinearLayout {
    /**
     * Starts at 6, but the constructor replaces it with 2 dp in pixels. It bounds how far a touch
     * may move on each axis and still count as a tap.
     */
    public int touchSlop;
    
    public float downRawX, downRawY, upRawX, upRawY;
    public long downTime;
    
    public ImageView ball;
    public Context context;
    public LogoHandler handler;
    public WindowManager windowManager;
    public WindowManager.LayoutParams windowParams;
    public float layoutStartX, layoutStartY;

    public int width, height;

    public static final class LogoHandler extends Handler {
        public final LogoFloatView owner;

        public LogoHandler(LogoFloatView owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            // 1001 is the only message handled. onTouchEvent posts it on release and removes it on
            // every new touch, so a touch within that second keeps the logo undocked.
            if (msg.what == 1001) {
                final ValueAnimator translateY = ValueAnimator.ofInt(this.owner.windowParams.y, 0).setDuration(150);
                translateY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        LogoHandler.this.owner.windowParams.y = (Integer) animation.getAnimatedValue();
                        if (LogoHandler.this.owner.isAttachedToWindow())
                            LogoHandler.this.owner.windowManager.updateViewLayout(LogoHandler.this.owner, LogoHandler.this.owner.windowParams);
                    }
                });
                final ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.owner.ball, "translationY", 0, 0 - this.owner.height * 0.8f).setDuration(150);
                final AnimatorSet animatorSet = new AnimatorSet();
                // The two 150 ms animations run one after the other. First the window glides to
                // the top, then the ball shifts up by 80% of the icon height, the same docked
                // offset the constructor sets.
                animatorSet.playSequentially(translateY, scaleY);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.start();

                final DbManager database = DbManager.getInstance();
                final String gameName = GameConfig.getInstance().currentName;
                // x is read when the message arrives, after the drag has ended. y is not stored,
                // since the dock always returns it to 0.
                final int logoPosX = this.owner.windowParams.x;

                final SQLiteDatabase db = database.openWriteDatabase();
                ContentValues values = new ContentValues();
                values.put("logoPosX", logoPosX);
                // Only rows whose gameName matches the current game are updated. If none match,
                // nothing is written, but the cached logoPosX below still changes.
                db.update("game", values, "gameName = ?", new String[]{gameName});
                database.release();

                database.logoPosX = logoPosX;
                InputClient.getInstance().setLogoPos(database.getLogoPosX(GameConfig.getInstance().currentName));
            }
        }
    }

    public LogoFloatView(Context context2) {
        super(context2);
        this.touchSlop = 6;
        this.context = context2;
        this.handler = new LogoHandler(this);
        LayoutInflater.from(this.context).inflate(R.layout.floatview_logo, this);
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        // For example, on a screen with density 3 this gives 6 px.
        this.touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics());
        this.width = this.context.getResources().getDimensionPixelOffset(R.dimen.float_logo_icon_width);
        this.height = this.context.getResources().getDimensionPixelOffset(R.dimen.float_logo_icon_height);
        this.ball = findViewById(R.id.float_ball);
        // The ball starts in the docked position, shifted up by 80% of the icon height.
        this.ball.setTranslationY(0 - this.height * 0.8f);

        // Pushes the saved x for the current game to InputClient at construction, before any drag
        // or dock.
        InputClient.getInstance().setLogoPos(DbManager.getInstance().getLogoPosX(GameConfig.getInstance().currentName));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        final int x = (int) e.getRawX(), y = (int) e.getRawY();

        switch (e.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                this.downTime = System.currentTimeMillis();
                this.layoutStartX = this.windowParams.x;
                this.layoutStartY = this.windowParams.y;
                this.downRawX = x;
                this.downRawY = y;
                // Animates from the ball's current translation, so a touch during the dock
                // animation continues smoothly from wherever the ball is.
                final ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.ball, "translationY", this.ball.getTranslationY(), 0).setDuration(150);
                scaleY.setInterpolator(new DecelerateInterpolator());
                scaleY.start();
                this.handler.removeMessages(1001);
                break;
            case (MotionEvent.ACTION_MOVE):
                this.windowParams.x = (int) (x - this.downRawX + this.layoutStartX);
                this.windowParams.y = (int) (y - this.downRawY + this.layoutStartY);
                if (this.isAttachedToWindow()) this.windowManager.updateViewLayout(this, this.windowParams);
                break;
            case (MotionEvent.ACTION_UP):
                this.upRawX = x;
                this.upRawY = y;
                // A tap needs under 500 ms and strictly less than touchSlop of travel on each
                // axis. With a 6 px slop, a 5 px wobble counts but 6 px does not.
                if (System.currentTimeMillis() - this.downTime < 500 && Math.abs(this.downRawX - this.upRawX) < this.touchSlop && Math.abs(this.downRawY - this.upRawY) < this.touchSlop) {
                    // More than one device in state 2 opens the main overlay. Otherwise, if there
                    // is an active device, the first state-2 device becomes the current device
                    // index before the status overlay opens.
                    if (Device.getInstance().getDevicesByState(2, true).size() > 1) {
                        OverlayManager.getInstance().showMainOverlay(0);
                    } else {
                        if (Device.getInstance().hasActiveDevice(true))
                            DeviceManager.getInstance().deviceIndex = Device.getInstance().getDevicesByState(2, true).get(0).id;
                        final WeaponDetectorClient wd = WeaponDetectorClient.getInstance();
                        int index = wd.currentWeapon;
                        wd.canUseContinuousFire();
                        OverlayManager.getInstance().showStatusOverlay();
                    }
                }
                // Any earlier dock is cancelled and a new one queued for every release, tap or
                // drag, so the logo docks one second after the last release.
                this.handler.removeMessages(1001);
                this.handler.sendEmptyMessageDelayed(1001, 1000);
                break;
        }
        return true;
    }

    public final int getViewWidth() {
        return this.width;
    }

    public final int getViewHeight() {
        return this.height;
    }

    public final void setParams(WindowManager.LayoutParams windowParams) {
        this.windowParams = windowParams;
    }
}
