package wch;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * STAND-IN for the outside WCH OTA library (not served by any registry): the image information a
 * device reports before its update, and the command bytes of the update. Own code, written from
 * its callers (OtaSession.getConfig/startOta, UiTaskRunnable). Each command is written to the
 * device's OTA characteristic; an answer, where a command has one, is read back from it as
 * [command, status] (INFO: [INFO, chip, image address (4), block size (2)], little endian).
 */
public final class OtaConfig {
    public static final int INFO = 0x01;
    public static final int ERASE = 0x02;
    public static final int PROGRAM = 0x03;
    public static final int VERIFY = 0x04;
    public static final int END = 0x05;

    public final int chip;
    /** Where the new image goes in the device's flash. */
    public final int imageAddress;
    /** The image bytes one PROGRAM command carries. */
    public final int blockSize;

    public OtaConfig(int chip, int imageAddress, int blockSize) {
        this.chip = chip;
        this.imageAddress = imageAddress;
        this.blockSize = blockSize;
    }

    public static byte[] info() {
        return new byte[]{INFO};
    }

    /** The device's answer to INFO. */
    public static OtaConfig read(byte[] answer) throws IOException {
        if (answer == null || answer.length < 8 || answer[0] != INFO) {
            throw new IOException("no image information");
        }
        return new OtaConfig(answer[1] & 0xff, (int) le(answer, 2, 4), (int) le(answer, 6, 2));
    }

    /** [ERASE, length (4)]: erases what an image of that length needs. */
    public byte[] erase(int length) {
        byte[] command = new byte[5];
        command[0] = ERASE;
        put(command, 1, length, 4);
        return command;
    }

    /** [PROGRAM, offset (3), data]: the image's bytes from offset, at most blockSize. */
    public byte[] program(byte[] image, int offset) {
        int count = Math.min(blockSize, image.length - offset);
        byte[] command = new byte[4 + count];
        command[0] = PROGRAM;
        put(command, 1, offset, 3);
        System.arraycopy(image, offset, command, 4, count);
        return command;
    }

    /** [VERIFY, length (4), CRC-32 (4)] of the whole image. */
    public byte[] verify(byte[] image) {
        CRC32 crc = new CRC32();
        crc.update(image);
        byte[] command = new byte[9];
        command[0] = VERIFY;
        put(command, 1, image.length, 4);
        put(command, 5, crc.getValue(), 4);
        return command;
    }

    /** [END]: the device starts the new image. */
    public static byte[] end() {
        return new byte[]{END};
    }

    /** Throws unless the answer is the command's, with status 0. */
    public static void check(byte[] answer, int command) throws IOException {
        if (answer == null || answer.length < 2 || answer[0] != command || answer[1] != 0) {
            throw new IOException("command " + command + " refused");
        }
    }

    public static long le(byte[] bytes, int from, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = value << 8 | (bytes[from + i] & 0xff);
        }
        return value;
    }

    public static void put(byte[] bytes, int from, long value, int count) {
        for (int i = 0; i < count; i++) {
            bytes[from + i] = (byte) (value >> (8 * i));
        }
    }

    @Override
    public String toString() {
        return "chip " + chip + ", image at 0x" + Integer.toHexString(imageAddress) + ", block " + blockSize;
    }
}
