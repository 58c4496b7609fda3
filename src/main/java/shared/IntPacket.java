package shared;

import java.io.DataOutputStream;
import java.io.IOException;

import app.shared.Message2;

/** Two ints to the input server: the value (a device id) and what to do with it (517: set that device's MTU). */
public final class IntPacket extends Message2 {
    public final int value;
    public final int flags;

    public IntPacket(int value, int flags) {
        this.value = value;
        this.flags = flags;
    }

    @Override
    public int type() {
        return TYPE_INT;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeInt(value);
        out.writeInt(flags);
    }
}
