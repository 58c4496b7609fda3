/*
 * Forwards touches that land outside a dialog's content area to the dialog as outside touches, and
 * leaves touches inside to normal handling.
 */
package touch;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {
  public final Dialog dialog;
  public final int left;
  public final int top;
  public final int touchSlop;

  public OutsideTouchListener(Dialog dialog, Rect rect) {
    this.dialog = dialog;
    left = rect.left;
    top = rect.top;
    touchSlop = ViewConfiguration.get(this.dialog.getContext()).getScaledWindowTouchSlop();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    View decorView = v.findViewById(android.R.id.content);
    // The bounds are recomputed on every touch. For example, content at left 0, top 63, width
    // 1080, height 1794 with a rect of 16, 16 gives 16, 79, 1096, 1873.
    int theLeft = decorView.getLeft() + left;
    int theRight = decorView.getWidth() + theLeft;
    int theTop = decorView.getTop() + top;
    int theBottom = decorView.getHeight() + theTop;
    RectF theRectF = new RectF(theLeft, theTop, theRight, theBottom);
    if (theRectF.contains(event.getX(), event.getY())) return false;
    MotionEvent cancelEvent = MotionEvent.obtain(event);
    if (event.getAction() == MotionEvent.ACTION_UP) cancelEvent.setAction(MotionEvent.ACTION_OUTSIDE);
    // Below API 28 the copy becomes a DOWN placed just past the window touch slop above and left
    // of the origin, so the dialog still sees it as outside. For example, a slop of 24 gives -25,
    // -25.
    if (Build.VERSION.SDK_INT < 28) {
      cancelEvent.setAction(MotionEvent.ACTION_DOWN);
      cancelEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
    }
    v.performClick();
    return dialog.onTouchEvent(cancelEvent);
  }
}
