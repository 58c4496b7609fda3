package app.shared;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import shared.CommandPacket;
import shared.FlagPacket;
import shared.FloatPacket;
import shared.IntPacket;
import shared.MouseInputEvent;
import shared.PlainPacket;
import shared.StringPacket;

/**
 * A message between the app and the input server. A frame is the message's type as an int,
 * then its fields in the order the message writes them. Stream errors come out as
 * UncheckedIOException, so the transports' request and send need not declare them.
 */
public abstract class Message2 {
    /** Host of the input server's socket (SocketTransport); the server runs on this device. */
    public static volatile String host = System.getProperty("com.ixvivel.input.host", "127.0.0.1");

    public static final int TYPE_HELLO = 0;
    public static final int TYPE_CLOSE = 1;
    public static final int TYPE_MOUSE = 2;
    public static final int TYPE_INT = 3;
    public static final int TYPE_FLOAT = 4;
    public static final int TYPE_FLAG = 5;
    public static final int TYPE_STRING = 6;
    public static final int TYPE_PLAIN = 7;
    public static final int TYPE_COMMAND = 8;

    public abstract int type();

    public abstract void write(DataOutputStream out) throws IOException;

    public static void writeTo(final Message2 message, final DataOutputStream out) {
        try {
            out.writeInt(message.type());
            message.write(out);
            out.flush();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Message2 read(final DataInputStream in) {
        try {
            final int type = in.readInt();
            switch (type) {
                case TYPE_HELLO:
                    return HelloMessage.INSTANCE;
                case TYPE_CLOSE:
                    return CloseMessage.INSTANCE;
                case TYPE_MOUSE:
                    return new MouseInputEvent(in.readFloat(), in.readFloat());
                case TYPE_INT:
                    return new IntPacket(in.readInt(), in.readInt());
                case TYPE_FLOAT:
                    return new FloatPacket(in.readFloat(), in.readFloat());
                case TYPE_FLAG:
                    return new FlagPacket(in.readInt(), in.readInt(), in.readBoolean());
                case TYPE_STRING:
                    return new StringPacket(in.readInt(), in.readUTF(), in.readInt());
                case TYPE_PLAIN:
                    return new PlainPacket();
                case TYPE_COMMAND:
                    return CommandPacket.readFrom(in);
                default:
                    throw new IOException("unknown message type " + type);
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
