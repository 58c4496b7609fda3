package shared;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.shared.Message2;

/**
 * One command of InputClient for the input server: the command's code, the device it is for
 * (-1 for none), its int values, its bytes and its text. The server answers with a CommandPacket
 * of the same code whose values are the result.
 */
public final class CommandPacket extends Message2 {
    public final int command;
    public final int deviceId;
    public final int[] values;
    public final byte[] data;
    public final String text;

    public CommandPacket(int command, int deviceId, int[] values, byte[] data, String text) {
        this.command = command;
        this.deviceId = deviceId;
        this.values = values != null ? values : new int[0];
        this.data = data != null ? data : new byte[0];
        this.text = text != null ? text : "";
    }

    @Override
    public int type() {
        return TYPE_COMMAND;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeInt(command);
        out.writeInt(deviceId);
        out.writeInt(values.length);
        for (int value : values) {
            out.writeInt(value);
        }
        out.writeInt(data.length);
        out.write(data);
        // writeUTF is limited to 64 KiB; a parameter set can be longer
        byte[] textBytes = text.getBytes("UTF-8");
        out.writeInt(textBytes.length);
        out.write(textBytes);
    }

    public static CommandPacket readFrom(final DataInputStream in) throws IOException {
        int command = in.readInt();
        int deviceId = in.readInt();
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        byte[] textBytes = new byte[in.readInt()];
        in.readFully(textBytes);
        return new CommandPacket(command, deviceId, values, data, new String(textBytes, "UTF-8"));
    }
}
