/*
 * Image view that can be dragged with a finger, but only within a circle of radius pixels around
 * its laid-out position. It springs back and clears its pressed state when the touch ends or is
 * cancelled. The drag is applied as translation, so the layout position never changes.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class DragView extends AppCompatImageView {
    public float startY;
    public float startX;
    /**
     * Maximum drag distance in pixels from the rest position. It is read on every move, so a
     * setRadius call takes effect mid-drag.
     */
    public float radius = 100.0f;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float r) {
        radius = r;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                getX();
                getWidth();
                getY();
                getHeight();
                // Raw screen coordinates stay fixed while the view moves under the finger;
                // view-relative ones would shift with each translation.
                startX = e.getRawX();
                startY = e.getRawY();
                /* feedback */
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = e.getRawX() - startX;
                float offsetY = e.getRawY() - startY;
                float distance = (float)Math.sqrt(Math.pow((double)offsetX, 2.0d) + Math.pow((double)offsetY, 2.0d));
                // With radius 100 and an offset of (120, 160), the distance is 200, so the else
                // branch scales the offset to (60, 80), on the circle's edge.
                if (distance < radius) {
                    setTranslationX(offsetX);
                    setTranslationY(offsetY);
                } else {
                    // keep the view inside a circle of the given radius
                    float x = offsetX / distance * radius;
                    float y = offsetY / distance * radius;
                    setTranslationX(x);
                    setTranslationY(y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel snaps the view back to its laid-out position.
                setTranslationX(0);
                setTranslationY(0);
                setPressed(false);
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what makes the view receive the
        // following MOVE and UP events.
        return true;
    }
}
