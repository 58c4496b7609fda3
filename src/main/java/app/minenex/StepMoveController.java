package app.minenex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The step-move arrows of the key-mapping editor: each tap on an arrow (StepMoveView) moves the
 * key chosen last one pixel that way.
 */
public final class StepMoveController {

    /** Takes a StepMoveView's message: arg1 is the direction, 0 up, 1 down, 2 left, 3 right. */
    public static final class DirectionHandler extends Handler {
        private final MineNexView panel;

        public DirectionHandler(MineNexView panel) {
            super(Looper.getMainLooper());
            this.panel = panel;
        }

        @Override
        public void handleMessage(Message msg) {
            int dx = msg.arg1 == 2 ? -1 : msg.arg1 == 3 ? 1 : 0;
            int dy = msg.arg1 == 0 ? -1 : msg.arg1 == 1 ? 1 : 0;
            panel.moveFocusedKey(dx, dy);
        }
    }
}
