package app.minenex;

import android.view.View;

public final class StepMoveClickListener implements View.OnClickListener {
    public final StepMoveView view;

    public StepMoveClickListener(StepMoveView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // Message what is 0, arg1 is the direction code (0 to 3) and arg2 is always -1.
        this.view.handler.sendMessage(this.view.handler.obtainMessage(0, this.view.direction, -1));
    }
}
