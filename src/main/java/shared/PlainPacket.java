package shared;

import java.io.DataOutputStream;

import app.shared.Message2;

/** A message without fields: a ping that the input server answers in kind. */
public final class PlainPacket extends Message2 {
    public PlainPacket() { }

    @Override
    public int type() {
        return TYPE_PLAIN;
    }

    @Override
    public void write(final DataOutputStream out) { }
}
