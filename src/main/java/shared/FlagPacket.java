package shared;

import java.io.DataOutputStream;
import java.io.IOException;

import app.shared.Message2;

/** Switches a flag of the input server: the flag's code, an extra value, and on or off. */
public final class FlagPacket extends Message2 {
    public final int code;
    public final int extra;
    public final boolean enabled;

    public FlagPacket(int code, int extra, boolean enabled) {
        this.code = code;
        this.extra = extra;
        this.enabled = enabled;
    }

    @Override
    public int type() {
        return TYPE_FLAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeInt(code);
        out.writeInt(extra);
        out.writeBoolean(enabled);
    }
}
