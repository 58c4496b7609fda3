package shared;

import java.io.DataOutputStream;
import java.io.IOException;

import app.shared.Message2;

/** A float value and its offset for the input server. */
public final class FloatPacket extends Message2 {
    public final float value;
    public final float offset;

    public FloatPacket(float value, float offset) {
        this.value = value;
        this.offset = offset;
    }

    @Override
    public int type() {
        return TYPE_FLOAT;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeFloat(value);
        out.writeFloat(offset);
    }
}
