package shared;

import java.io.DataOutputStream;
import java.io.IOException;

import app.shared.Message2;

/** A text for the input server with a code and an extra value (a device id, a firmware path and its block size for an OTA). */
public final class StringPacket extends Message2 {
    public final int code;
    public final String text;
    public final int extra;

    public StringPacket(int code, String text, int extra) {
        this.code = code;
        this.text = text;
        this.extra = extra;
    }

    @Override
    public int type() {
        return TYPE_STRING;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeInt(code);
        out.writeUTF(text);
        out.writeInt(extra);
    }
}
