package codec;

import com.google.zxing.FormatException;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

/**
 * The module matrix a QR code is read from and what QrCodeDecoder reads out of it, with the
 * fields the decoder reads and writes; the bit storage and the ECI table are ZXing's.
 */
public final class QrMatrixResult {

    private QrMatrixResult() {
    }

    /** Square grid of modules, addressed (x, y); true is a dark module. */
    public static final class BitMatrix {
        public final int width;
        private final com.google.zxing.common.BitMatrix bits;

        public BitMatrix(int width, int height) {
            this.width = width;
            this.bits = new com.google.zxing.common.BitMatrix(width, height);
        }

        public boolean get(int x, int y) {
            return bits.get(x, y);
        }

        public void flip(int x, int y) {
            bits.flip(x, y);
        }

        public void setRegion(int left, int top, int width, int height) {
            bits.setRegion(left, top, width, height);
        }
    }

    public static final class DecoderResult {
        public final byte[] rawBytes;
        public final String text;
        public final List<byte[]> byteSegments;
        public final String ecLevel;
        public final int structuredAppendSequenceNumber;
        public final int structuredAppendParity;
        /** Set when the code was only readable mirrored. */
        public Object other;

        public DecoderResult(byte[] rawBytes, String text, List<byte[]> byteSegments, String ecLevel,
                             int structuredAppendSequenceNumber, int structuredAppendParity) {
            this.rawBytes = rawBytes;
            this.text = text;
            this.byteSegments = byteSegments;
            this.ecLevel = ecLevel;
            this.structuredAppendSequenceNumber = structuredAppendSequenceNumber;
            this.structuredAppendParity = structuredAppendParity;
        }
    }

    /** A character set named by an ECI designator in the bit stream. */
    public static final class CharacterSetECI {
        /** ECI designator value to its character set, for every value ZXing knows below 900. */
        public static final HashMap<Integer, CharacterSetECI> valueToEci = new HashMap<>();

        static {
            for (int value = 0; value < 900; value++) {
                try {
                    com.google.zxing.common.CharacterSetECI eci =
                            com.google.zxing.common.CharacterSetECI.getCharacterSetECIByValue(value);
                    if (eci != null) {
                        valueToEci.put(value, new CharacterSetECI(eci.getCharset()));
                    }
                } catch (FormatException ignored) {
                }
            }
        }

        public final Charset charset;

        private CharacterSetECI(Charset charset) {
            this.charset = charset;
        }
    }
}
