package shared;

import java.io.DataOutputStream;
import java.io.IOException;

import app.shared.Message2;

/** The mouse pointer: asked with (0, 0), answered with the pointer's position on the screen. */
public final class MouseInputEvent extends Message2 {
    public final float x;
    public final float y;

    public MouseInputEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int type() {
        return TYPE_MOUSE;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeFloat(x);
        out.writeFloat(y);
    }
}
