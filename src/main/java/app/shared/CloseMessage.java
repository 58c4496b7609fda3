package app.shared;

import java.io.DataOutputStream;

/** The close of a session with the input server; the server answers it with the same message. */
public final class CloseMessage extends Message2 {
    public static final CloseMessage INSTANCE = new CloseMessage();

    private CloseMessage() { }

    @Override
    public int type() {
        return TYPE_CLOSE;
    }

    @Override
    public void write(final DataOutputStream out) { }
}
