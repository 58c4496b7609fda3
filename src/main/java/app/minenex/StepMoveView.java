package app.minenex;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvivel.game.R;

/**
 * Floating arrow button for one step direction; a click posts that direction to the handler passed
 * in.
 */
final public class StepMoveView extends LinearLayout {
    public final int direction;
    public final Handler handler;
    public final Context context;

    public StepMoveView(Context context, int direction, StepMoveController.DirectionHandler handler) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_step_move, this);
        this.context = context;

        ImageView direction_ = (ImageView) findViewById(R.id.direction);
        // Direction codes: 0 up, 1 down, 2 left, 3 right. Any other value keeps whatever image the
        // layout already sets.
        switch (this.direction = direction) {
        case 0:
            direction_.setImageResource(R.drawable.step_move_up);
            break;
        case 1:
            direction_.setImageResource(R.drawable.step_move_down);
            break;
        case 2:
            direction_.setImageResource(R.drawable.step_move_left);
            break;
        case 3:
            direction_.setImageResource(R.drawable.step_move_right);
            break;
        }

        this.handler = handler;
        // Before the view is attached it has no parent, so getRootView() is this view and the
        // whole view takes the click.
        getRootView().setOnClickListener(new StepMoveClickListener(this));
    }

    /**
     * Width and height read the same dimension, so the view is always square.
     */
    public int getViewHeight() {
        return context.getResources().getDimensionPixelOffset(R.dimen.step_move_size);
    }

    public int getViewWidth() {
        return context.getResources().getDimensionPixelOffset(R.dimen.step_move_size);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
