/*
 * Draggable debug overlay with a screenshot button; two save buttons and a weapon-name label are
 * inflated but hidden. onTouchEvent turns a drag into window movement kept inside the screen. A
 * short, nearly still touch counts as a tap and is matched against the buttons to send a debug
 * command through InputClient with a vibration. setParams must supply the window params before the
 * first touch, since every touch branch reads or writes them.
 */
package app.minenex;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.VibrationHelper;
import util.MathUtil;
import com.ixvivel.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.AppUtils;

public final class DebuggerView extends LinearLayout {
    public final Context context;
    public final WindowManager windowManager;
    public final TextView screenshotButton, saveWeaponButton, saveSwitcherButton;
    public WindowManager.LayoutParams windowParams;
    /**
     * Filled only here from the default display. It stays 0,0 if the window service is missing,
     * and nothing in this class refreshes it after rotation.
     */
    public final Point screenSize;

    /**
     * Touch and window origins are captured on ACTION_DOWN. A move places the window at its start
     * position plus the finger's travel.
     */
    public long downTime;
    public float touchStartX, touchStartY, layoutStartX, layoutStartY;

    public DebuggerView(Context ctx) {
        super(ctx);
        this.screenSize = new Point();
        this.context = ctx;
        LayoutInflater.from(this.context).inflate(R.layout.floatview_debugger, this);
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        if (this.windowManager != null) this.windowManager.getDefaultDisplay().getSize(this.screenSize);

        this.screenshotButton = findViewById(R.id.screenshot);
        this.saveWeaponButton = findViewById(R.id.saveWeapon);
        this.saveSwitcherButton = findViewById(R.id.saveSwitcher);
        final TextView weaponName = findViewById(R.id.weaponName);
        // Nothing in this class makes these hidden views visible again.
        this.saveWeaponButton.setVisibility(View.GONE);
        this.saveSwitcherButton.setVisibility(View.GONE);
        weaponName.setVisibility(View.GONE);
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
    public final boolean onTouchEvent(MotionEvent e) {
        final int x = (int) e.getRawX(), y = (int) e.getRawY();

        switch (e.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                this.downTime = System.currentTimeMillis();
                this.touchStartX = x;
                this.touchStartY = y;
                this.layoutStartX = this.windowParams.x;
                this.layoutStartY = this.windowParams.y;
                break;
            case (MotionEvent.ACTION_MOVE):
                this.windowParams.x = (int) (this.layoutStartX + x - this.touchStartX);
                // At the left edge, touchStartX is rebased so the clamped spot becomes the new
                // origin, and moving back right responds at once. For example, with layoutStartX
                // 10 and the finger going from 100 to 60, x would be -30. It clamps to 0 and
                // touchStartX becomes 70, so a move to 65 then gives x 5.
                if (this.windowParams.x < 0) {
                    this.windowParams.x = 0;
                    this.touchStartX = this.layoutStartX + x - this.windowParams.x;
                } else if (this.windowParams.x > this.screenSize.x - this.getWidth()) {
                    this.windowParams.x = this.screenSize.x - this.getWidth();
                    this.touchStartX = this.layoutStartX + x - this.windowParams.x;
                }
                this.windowParams.y = (int) (this.layoutStartY + y - this.touchStartY);
                if (this.windowParams.y < 0) {
                    this.windowParams.y = 0;
                    this.touchStartY = this.layoutStartY + y - this.windowParams.y;
                } else if (this.windowParams.y > this.screenSize.y - this.getHeight()) {
                    this.windowParams.y = this.screenSize.y - this.getHeight();
                    this.touchStartY = this.layoutStartY + y - this.windowParams.y;
                }
                this.windowManager.updateViewLayout(this, this.windowParams);
                break;
            case (MotionEvent.ACTION_UP):
                // Travel is measured from touchStartX/Y, which clamping may have rebased during
                // the drag, and is compared against the platform's scaled touch slop.
                if (Math.sqrt(MathUtil.mulAdd(this.touchStartY, y, this.touchStartY - y, (this.touchStartX - x) * (this.touchStartX - x))) <= ViewConfiguration.get(this.context).getScaledTouchSlop()) {
                    // Only a release within 500 ms counts as a tap. Longer presses and drags do
                    // nothing on release.
                    if (System.currentTimeMillis() - this.downTime < 500) {
                        final InputClient ic = InputClient.getInstance();
                        final VibrationHelper vh = VibrationHelper.getInstance();
                        // Buttons are checked in this order and the first hit wins, so at most one
                        // debug command, with exactly one flag set, goes out per tap.
                        if (AppUtils.isTouchInView(this.screenshotButton, e)) {
                            ic.debugCommand(true, false, false);
                            vh.vibrateDefault();
                        } else if (AppUtils.isTouchInView(this.saveWeaponButton, e)) {
                            ic.debugCommand(false, true, false);
                            vh.vibrateDefault();
                        } else if (AppUtils.isTouchInView(this.saveSwitcherButton, e)) {
                            ic.debugCommand(false, false, true);
                            vh.vibrateDefault();
                        }
                    }
                }
                break;
        }
        // Returns true for every action, so the overlay keeps receiving the rest of each gesture.
        return true;
    }

    public final void setParams(WindowManager.LayoutParams windowParams) {
        this.windowParams = windowParams;
    }
}
