package app.shared;

import java.io.DataOutputStream;

/** The hello of a session with the input server; the server answers it with the same message. */
public final class HelloMessage extends Message2 {
    public static final HelloMessage INSTANCE = new HelloMessage();

    private HelloMessage() { }

    @Override
    public int type() {
        return TYPE_HELLO;
    }

    @Override
    public void write(final DataOutputStream out) { }
}
