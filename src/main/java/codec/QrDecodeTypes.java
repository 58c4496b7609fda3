package codec;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitSource;
import com.google.zxing.common.StringUtils;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

/**
 * The parts of a QR code (ISO/IEC 18004) that QrCodeDecoder reads: version and format
 * information, data masks, data blocks and the segments of the bit stream. The version tables
 * are ZXing's.
 */
public final class QrDecodeTypes {

    private QrDecodeTypes() {
    }

    /** Reads version and format information from the matrix, straight or mirrored. */
    public static final class BitMatrixParser {
        public final QrMatrixResult.BitMatrix bitMatrix;
        /** The version read; cleared (with parsedFormatInfo) before reading the mirrored code. */
        public Version mirror;
        public FormatInformation parsedFormatInfo;
        /** Read the matrix with x and y swapped. */
        public boolean mirrorFlag;

        public BitMatrixParser(QrMatrixResult.BitMatrix bitMatrix) throws FormatException {
            int dimension = bitMatrix.width;
            if (dimension < 21 || (dimension & 3) != 1) {
                throw FormatException.getFormatInstance();
            }
            this.bitMatrix = bitMatrix;
        }

        private int bit(int x, int y) {
            return (mirrorFlag ? bitMatrix.get(y, x) : bitMatrix.get(x, y)) ? 1 : 0;
        }

        /** Versions 1-6 follow from the size; from 7 on, two 18-bit BCH-coded copies tell it. */
        public Version readVersion() throws FormatException {
            if (mirror != null) {
                return mirror;
            }
            int dimension = bitMatrix.width;
            int number = (dimension - 17) / 4;
            if (number > 6) {
                int topRight = 0;
                int bottomLeft = 0;
                for (int k = 17; k >= 0; k--) {
                    topRight = topRight << 1 | bit(dimension - 11 + k % 3, k / 3);
                    bottomLeft = bottomLeft << 1 | bit(k / 3, dimension - 11 + k % 3);
                }
                number = decodeBch(topRight, bottomLeft, 0x1F25, 0, 7, 41);
                if (number < 0) {
                    throw FormatException.getFormatInstance();
                }
            }
            com.google.zxing.qrcode.decoder.Version version =
                    com.google.zxing.qrcode.decoder.Version.getVersionForNumber(number);
            if (version.getDimensionForVersion() != dimension) {
                throw FormatException.getFormatInstance();
            }
            mirror = new Version(version);
            return mirror;
        }

        /** Two 15-bit BCH-coded copies beside the finder patterns, masked with 0x5412. */
        public FormatInformation readFormatInfo() throws FormatException {
            if (parsedFormatInfo != null) {
                return parsedFormatInfo;
            }
            int dimension = bitMatrix.width;
            int first = 0;
            for (int x = 0; x <= 8; x++) {
                if (x != 6) {
                    first = first << 1 | bit(x, 8);
                }
            }
            for (int y = 7; y >= 0; y--) {
                if (y != 6) {
                    first = first << 1 | bit(8, y);
                }
            }
            int second = 0;
            for (int y = dimension - 1; y >= dimension - 7; y--) {
                second = second << 1 | bit(8, y);
            }
            for (int x = dimension - 8; x < dimension; x++) {
                second = second << 1 | bit(x, 8);
            }
            int data = decodeBch(first, second, 0x537, 0x5412, 0, 32);
            if (data < 0) {
                throw FormatException.getFormatInstance();
            }
            parsedFormatInfo = new FormatInformation(data >> 3, data & 7);
            return parsedFormatInfo;
        }

        /** Puts the mask of the format read back on the matrix (undoes an unmasking). */
        public void reset() {
            if (parsedFormatInfo == null) {
                return;
            }
            DataMask dataMask = DataMask.values()[parsedFormatInfo.maskPattern];
            int dimension = bitMatrix.width;
            for (int y = 0; y < dimension; y++) {
                for (int x = 0; x < dimension; x++) {
                    if (dataMask.isMasked(y, x)) {
                        bitMatrix.flip(x, y);
                    }
                }
            }
        }

        /** Lays out a mirrored code for reading its codewords: swaps the matrix over its diagonal. */
        public void readCodewords() {
            if (!mirrorFlag) {
                return;
            }
            int dimension = bitMatrix.width;
            for (int x = 0; x < dimension; x++) {
                for (int y = x + 1; y < dimension; y++) {
                    if (bitMatrix.get(x, y) != bitMatrix.get(y, x)) {
                        bitMatrix.flip(x, y);
                        bitMatrix.flip(y, x);
                    }
                }
            }
        }

        private static int bchRemainder(int value, int generator) {
            int degree = 31 - Integer.numberOfLeadingZeros(generator);
            while (31 - Integer.numberOfLeadingZeros(value) >= degree) {
                value ^= generator << (31 - Integer.numberOfLeadingZeros(value) - degree);
            }
            return value;
        }

        /** The data value in [from, to) whose codeword is nearest to a reading, or -1 past 3 bit errors. */
        private static int decodeBch(int first, int second, int generator, int xorMask, int from, int to) {
            int shift = 31 - Integer.numberOfLeadingZeros(generator);
            int best = -1;
            int bestDistance = 4;
            for (int data = from; data < to; data++) {
                int codeword = (data << shift | bchRemainder(data << shift, generator)) ^ xorMask;
                int distance = Math.min(Integer.bitCount(first ^ codeword), Integer.bitCount(second ^ codeword));
                if (distance < bestDistance) {
                    best = data;
                    bestDistance = distance;
                }
            }
            return best;
        }
    }

    /** Size, alignment pattern centres and error-correction blocks of one QR version. */
    public static final class Version {
        public final int versionNumber;
        public final int[] alignmentTable;
        public final int totalCodewords;
        /** Indexed by ErrorCorrectionLevel ordinal (L, M, Q, H). */
        public final ECBlocks[] ecBlocks;

        Version(com.google.zxing.qrcode.decoder.Version version) {
            versionNumber = version.getVersionNumber();
            alignmentTable = version.getAlignmentPatternCenters();
            totalCodewords = version.getTotalCodewords();
            ErrorCorrectionLevel[] levels = ErrorCorrectionLevel.values();
            ecBlocks = new ECBlocks[levels.length];
            for (int i = 0; i < levels.length; i++) {
                ecBlocks[i] = new ECBlocks(version.getECBlocksForLevel(levels[i]));
            }
        }

        public static final class ECBlocks {
            public final int ecCodewordsPerBlock;
            public final ECB[] ecBlockArray;

            ECBlocks(com.google.zxing.qrcode.decoder.Version.ECBlocks blocks) {
                ecCodewordsPerBlock = blocks.getECCodewordsPerBlock();
                com.google.zxing.qrcode.decoder.Version.ECB[] ecbs = blocks.getECBlocks();
                ecBlockArray = new ECB[ecbs.length];
                for (int i = 0; i < ecbs.length; i++) {
                    ecBlockArray[i] = new ECB(ecbs[i].getCount(), ecbs[i].getDataCodewords());
                }
            }
        }

        /** count blocks of dataCodewords data codewords each. */
        public static final class ECB {
            public final int count;
            public final int dataCodewords;

            ECB(int count, int dataCodewords) {
                this.count = count;
                this.dataCodewords = dataCodewords;
            }
        }
    }

    public static final class FormatInformation {
        /** The two level bits: 01 L, 00 M, 11 Q, 10 H. */
        public final int errorCorrectionLevel;
        public final int maskPattern;

        FormatInformation(int errorCorrectionLevel, int maskPattern) {
            this.errorCorrectionLevel = errorCorrectionLevel;
            this.maskPattern = maskPattern;
        }
    }

    /** The eight data masks, by mask pattern reference; i is the row, j the column. */
    public enum DataMask {
        MASK_000, MASK_001, MASK_010, MASK_011, MASK_100, MASK_101, MASK_110, MASK_111;

        public boolean isMasked(int i, int j) {
            switch (this) {
                case MASK_000:
                    return (i + j) % 2 == 0;
                case MASK_001:
                    return i % 2 == 0;
                case MASK_010:
                    return j % 3 == 0;
                case MASK_011:
                    return (i + j) % 3 == 0;
                case MASK_100:
                    return (i / 2 + j / 3) % 2 == 0;
                case MASK_101:
                    return i * j % 2 + i * j % 3 == 0;
                case MASK_110:
                    return (i * j % 2 + i * j % 3) % 2 == 0;
                default:
                    return ((i + j) % 2 + i * j % 3) % 2 == 0;
            }
        }
    }

    /** One Reed-Solomon block: its data codewords come first in codewords. */
    public static final class DataBlock {
        public final int numDataCodewords;
        public final byte[] codewords;

        public DataBlock(int numDataCodewords, byte[] codewords) {
            this.numDataCodewords = numDataCodewords;
            this.codewords = codewords;
        }
    }

    /** Segment modes with their character-count lengths for versions 1-9, 10-26, 27-40. */
    public enum Mode {
        TERMINATOR(0, 0, 0),
        NUMERIC(10, 12, 14),
        ALPHANUMERIC(9, 11, 13),
        STRUCTURED_APPEND(0, 0, 0),
        BYTE(8, 16, 16),
        ECI(0, 0, 0),
        KANJI(8, 10, 12),
        FNC1_FIRST_POSITION(0, 0, 0),
        FNC1_SECOND_POSITION(0, 0, 0),
        HANZI(8, 10, 12);

        private final int[] characterCountBits;

        Mode(int... characterCountBits) {
            this.characterCountBits = characterCountBits;
        }

        public int getCharacterCountBits(Version version) {
            int number = version.versionNumber;
            return characterCountBits[number <= 9 ? 0 : number <= 26 ? 1 : 2];
        }
    }

    /** Decodes the character data of one segment into result. */
    public static final class DecodedBitStreamParser {
        public static final char[] ALPHANUMERIC_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".toCharArray();

        private DecodedBitStreamParser() {
        }

        /** GB2312 characters, 13 bits each. */
        public static void decodeHanziSegment(BitSource bits, StringBuilder result, int count) throws FormatException {
            if (count * 13 > bits.available()) {
                throw FormatException.getFormatInstance();
            }
            byte[] buffer = new byte[2 * count];
            for (int i = 0; i < count; i++) {
                int value = bits.readBits(13);
                int code = (value / 0x60) << 8 | value % 0x60;
                code += code < 0xA00 ? 0xA1A1 : 0xA6A1;
                buffer[2 * i] = (byte) (code >> 8);
                buffer[2 * i + 1] = (byte) code;
            }
            result.append(new String(buffer, Charset.forName("GB2312")));
        }

        /** Shift JIS characters, 13 bits each. */
        public static void decodeKanjiSegment(BitSource bits, StringBuilder result, int count) throws FormatException {
            if (count * 13 > bits.available()) {
                throw FormatException.getFormatInstance();
            }
            byte[] buffer = new byte[2 * count];
            for (int i = 0; i < count; i++) {
                int value = bits.readBits(13);
                int code = (value / 0xC0) << 8 | value % 0xC0;
                code += code < 0x1F00 ? 0x8140 : 0xC140;
                buffer[2 * i] = (byte) (code >> 8);
                buffer[2 * i + 1] = (byte) code;
            }
            result.append(new String(buffer, Charset.forName("Shift_JIS")));
        }

        /** Digits in groups of three (10 bits), a last two (7 bits) or one (4 bits). */
        public static void decodeNumericSegment(BitSource bits, StringBuilder result, int count) throws FormatException {
            while (count > 0) {
                int digits = Math.min(count, 3);
                int length = digits == 3 ? 10 : digits == 2 ? 7 : 4;
                if (bits.available() < length) {
                    throw FormatException.getFormatInstance();
                }
                int value = bits.readBits(length);
                String text = String.valueOf(value);
                if (text.length() > digits) {
                    throw FormatException.getFormatInstance();
                }
                for (int i = text.length(); i < digits; i++) {
                    result.append('0');
                }
                result.append(text);
                count -= digits;
            }
        }

        /** Pairs of characters in 11 bits, a last one in 6; under FNC1 "%" is GS and "%%" is "%". */
        public static void decodeAlphanumericSegment(BitSource bits, StringBuilder result, int count, boolean fc1InEffect)
                throws FormatException {
            int start = result.length();
            while (count > 1) {
                if (bits.available() < 11) {
                    throw FormatException.getFormatInstance();
                }
                int value = bits.readBits(11);
                result.append(alphanumericChar(value / 45)).append(alphanumericChar(value % 45));
                count -= 2;
            }
            if (count == 1) {
                if (bits.available() < 6) {
                    throw FormatException.getFormatInstance();
                }
                result.append(alphanumericChar(bits.readBits(6)));
            }
            if (fc1InEffect) {
                for (int i = start; i < result.length(); i++) {
                    if (result.charAt(i) == '%') {
                        if (i < result.length() - 1 && result.charAt(i + 1) == '%') {
                            result.deleteCharAt(i + 1);
                        } else {
                            result.setCharAt(i, (char) 0x1D);
                        }
                    }
                }
            }
        }

        private static char alphanumericChar(int value) throws FormatException {
            if (value >= ALPHANUMERIC_CHARS.length) {
                throw FormatException.getFormatInstance();
            }
            return ALPHANUMERIC_CHARS[value];
        }

        /** Bytes in the ECI's character set, or in the one guessed from the bytes and hints. */
        @SuppressWarnings("unchecked")
        public static void decodeByteSegment(BitSource bits, StringBuilder result, int count,
                                             QrMatrixResult.CharacterSetECI currentCharacterSetECI,
                                             Collection byteSegments, Map hints) throws FormatException {
            if (8 * count > bits.available()) {
                throw FormatException.getFormatInstance();
            }
            byte[] readBytes = new byte[count];
            for (int i = 0; i < count; i++) {
                readBytes[i] = (byte) bits.readBits(8);
            }
            Charset charset = currentCharacterSetECI == null
                    ? StringUtils.guessCharset(readBytes, hints) : currentCharacterSetECI.charset;
            result.append(new String(readBytes, charset));
            byteSegments.add(readBytes);
        }
    }

    /** Marks a result that was read from the mirrored code. */
    public static final class ExtraInfo {
    }
}
