/*
 * Holds one state object whose type the constructor picks: a Reed-Solomon decoder over the QR
 * field by default, a list of activities (type 2), an AES key (type 3) or a timeout (type 4 or the
 * TimeUnit constructor). With the decoder state, decode runs decodeBitStream on a bit matrix and
 * retries once on the mirrored reading; decodeBitStream unmasks modules, reads codewords,
 * de-interleaves them into blocks, corrects each block and parses the segment stream into text.
 * With the key state, encrypt and decrypt wrap strings in AES/CBC behind a "-ENCRYPTED-" marker
 * and Base64. Each method casts state to the type it needs: decodeBitStream and finishAll throw
 * ClassCastException on another type, while encrypt and decrypt catch it and return their input.
 */
package codec;

import android.app.Activity;
import android.util.Base64;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitSource;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class QrCodeDecoder {
    /**
     * Shared instance with the activity-list state, created on the first getListInstance call.
     */
    public static QrCodeDecoder listInstance;
    /**
     * Shared instance with the AES key state, created on the first getKeyInstance call.
     */
    public static QrCodeDecoder keyInstance;
    /**
     * Its runtime type depends on the constructor argument, as chosen in createState.
     */
    public final Object state;

    public QrCodeDecoder(int i) {
        this.state = createState(i);
    }

    /**
     * Timeout state using the default timeout, counted in the given unit instead of minutes.
     */
    public QrCodeDecoder(TimeUnit timeUnit) {
        this.state = new timing.Timeout(Constants.Defaults.DEFAULT_TIMEOUT, timeUnit);
    }

    /**
     * Any code other than 2, 3 or 4, such as 0 or 1, gives the Reed-Solomon decoder that
     * decodeBitStream needs.
     */
    private static Object createState(int type) {
        switch (type) {
            case 2:
                return new ArrayList<>();
            case 3:
                return createKey();
            case 4:
                return new timing.Timeout(Constants.Defaults.DEFAULT_TIMEOUT, TimeUnit.MINUTES);
            default:
                return new ReedSolomonDecoder(GenericGF.QR_CODE_FIELD_256);
        }
    }

    // AES key built from the two class names, padded with "0" and cut to 32 bytes
    private static SecretKeySpec createKey() {
        // If the seed already has 32 or more chars, the loop below appends it once and stops.
        String seed = WeaponDetectorClient.class.toString() + GameConfig.class.toString();
        if (seed == null) {
            seed = "";
        }
        StringBuilder builder = new StringBuilder(32);
        // After the first append, each pass adds one "0"; e.g. a 20-char seed gets twelve zeros
        // and reaches exactly 32.
        while (true) {
            builder.append(seed);
            if (builder.length() >= 32) {
                break;
            }
            seed = "0";
        }
        if (builder.length() > 32) {
            builder.setLength(32);
        }
        // The result is 32 bytes, an AES-256 key, only when every char is ASCII.
        byte[] bytes = builder.toString().getBytes(StandardCharsets.UTF_8);
        return new SecretKeySpec(bytes, "AES");
    }

    public final QrMatrixResult.DecoderResult decode(QrMatrixResult.BitMatrix bitMatrix, Map hints)
            throws FormatException, ChecksumException {
        // The parser reads version, format info and codewords from the given matrix.
        QrDecodeTypes.BitMatrixParser parser = new QrDecodeTypes.BitMatrixParser(bitMatrix);
        // Keeps the first attempt's failure so that it is reported in place of the mirrored
        // attempt's.
        FormatException fe = null;
        ChecksumException ce = null;
        try {
            return decodeBitStream(parser, hints);
        } catch (FormatException fe2) {
            fe = fe2;
        } catch (ChecksumException ce2) {
            ce = ce2;
        }
        // second attempt on the mirrored code
        try {
            // Resets the parser and drops its cached format info, so the reads below run again
            // with mirrorFlag set.
            parser.reset();
            parser.mirror = null;
            parser.parsedFormatInfo = null;
            parser.mirrorFlag = true;
            parser.readVersion();
            parser.readFormatInfo();
            parser.readCodewords();
            QrMatrixResult.DecoderResult decoderResult2 = decodeBitStream(parser, hints);
            // The ExtraInfo is attached only to a result from the mirrored reading.
            decoderResult2.other = new QrDecodeTypes.ExtraInfo();
            return decoderResult2;
        } catch (FormatException | ChecksumException re) {
            // The first attempt's exception takes precedence over the one from the mirrored
            // attempt.
            if (fe != null) {
                throw fe;
            }
            if (ce != null) {
                throw ce;
            }
            throw re;
        }
    }

    public final QrMatrixResult.DecoderResult decodeBitStream(QrDecodeTypes.BitMatrixParser parser, Map hints)
            throws FormatException, ChecksumException {
        // Block layout and character-count widths come from parsedVersion; the module map comes
        // from activeVersion, read again below.
        QrDecodeTypes.Version parsedVersion = parser.readVersion();
        int ecLevel = parser.readFormatInfo().errorCorrectionLevel;
        QrDecodeTypes.FormatInformation formatInfo = parser.readFormatInfo();
        QrDecodeTypes.Version activeVersion = parser.readVersion();
        // maskPattern indexes DataMask.values(), so it must lie within that enum's range.
        QrDecodeTypes.DataMask dataMask = QrDecodeTypes.DataMask.values()[formatInfo.maskPattern];
        QrMatrixResult.BitMatrix bits = parser.bitMatrix;
        int bitsLength = bits.width;

        // undo the data mask
        for (int y = 0; y < bitsLength; y++) {
            for (int x = 0; x < bitsLength; x++) {
                if (dataMask.isMasked(y, x)) {
                    bits.flip(x, y);
                }
            }
        }

        // mark the function patterns that carry no data
        int width = activeVersion.versionNumber * 4 + 17;
        QrMatrixResult.BitMatrix functionModules = new QrMatrixResult.BitMatrix(width, width);
        // Top-left finder with its separator and format info, a 9x9 block.
        functionModules.setRegion(0, 0, 9, 9);
        int edge = width - 8;
        // Top-right finder region, 8 wide and 9 tall; the next call covers the bottom-left, 9 wide
        // and 8 tall.
        functionModules.setRegion(edge, 0, 8, 9);
        functionModules.setRegion(0, edge, 9, 8);
        int alignmentCount = activeVersion.alignmentTable.length;
        for (int x = 0; x < alignmentCount; x++) {
            int y = activeVersion.alignmentTable[x] - 2;
            for (int yy = 0; yy < alignmentCount; yy++) {
                // Skips the three alignment positions that would overlap finders: first with
                // first, first with last, and last with first.
                if ((x != 0 || yy != 0 && yy != alignmentCount - 1) && (x != alignmentCount - 1 || yy != 0)) {
                    // Each alignment pattern is 5x5 around its table coordinate, hence the offset
                    // of 2.
                    functionModules.setRegion(activeVersion.alignmentTable[yy] - 2, y, 5, 5);
                }
            }
        }
        // Timing patterns run along row and column 6 between the finders; e.g. width 21 gives
        // length 4.
        int timingLength = width - 17;
        functionModules.setRegion(6, 9, 1, timingLength);
        functionModules.setRegion(9, 6, timingLength, 1);
        // Versions 7 and up also carry two 6x3 version-information blocks beside the top-right and
        // bottom-left finders.
        if (activeVersion.versionNumber > 6) {
            int versionInfoStart = width - 11;
            functionModules.setRegion(versionInfoStart, 0, 3, 6);
            functionModules.setRegion(0, versionInfoStart, 6, 3);
        }

        // read the codewords in the zig-zag column pairs
        int totalCodewords = activeVersion.totalCodewords;
        byte[] codewordBytes = new byte[totalCodewords];
        int direction;
        // direction is the right column of the current two-column strip and starts at the
        // rightmost column.
        int lastIndex = direction = bitsLength - 1;
        int index = 0;
        boolean rightToLeft = true;
        int bitCount = 0;
        int value = 0;
        while (direction > 0) {
            // Column 6 holds the vertical timing pattern, so the strip moves one column left past
            // it.
            if (direction == 6) {
                direction--;
            }
            for (int currentY = 0; currentY < bitsLength; currentY++) {
                // Strips alternate direction, starting upward from the bottom row.
                int row = rightToLeft ? lastIndex - currentY : currentY;
                for (int column = 0; column < 2; column++) {
                    int x = direction - column;
                    if (!functionModules.get(x, row)) {
                        bitCount++;
                        // Bits enter most significant first; every 8 non-function modules make one
                        // codeword.
                        value <<= 1;
                        if (parser.bitMatrix.get(x, row)) {
                            value |= 1;
                        }
                        if (bitCount == 8) {
                            codewordBytes[index] = (byte) value;
                            index++;
                            bitCount = 0;
                            value = 0;
                        }
                    }
                }
            }
            rightToLeft = !rightToLeft;
            direction -= 2;
        }
        // A codeword count other than the version's total is reported as a format error.
        if (index != activeVersion.totalCodewords) {
            throw FormatException.getFormatInstance();
        }
        // Both version reads must agree on size before parsedVersion's block layout is applied.
        if (totalCodewords != parsedVersion.totalCodewords) {
            throw new IllegalArgumentException();
        }

        // split the codewords into data blocks
        QrDecodeTypes.Version.ECBlocks ecBlocks = parsedVersion.ecBlocks[ErrorCorrectionLevel.forBits(ecLevel).ordinal()];
        QrDecodeTypes.Version.ECB[] ecBlockArray = ecBlocks.ecBlockArray;
        int totalBlocks = 0;
        for (QrDecodeTypes.Version.ECB ecb : ecBlockArray) {
            totalBlocks += ecb.count;
        }
        QrDecodeTypes.DataBlock[] dataBlocks = new QrDecodeTypes.DataBlock[totalBlocks];
        int numResultBlocks = 0;
        for (QrDecodeTypes.Version.ECB ecb : ecBlockArray) {
            int j = 0;
            while (j < ecb.count) {
                int numDataCodewords = ecb.dataCodewords;
                int numBlockCodewords = ecBlocks.ecCodewordsPerBlock + numDataCodewords;
                // Each block holds its data codewords followed by ecCodewordsPerBlock EC
                // codewords.
                dataBlocks[numResultBlocks] = new QrDecodeTypes.DataBlock(numDataCodewords, new byte[numBlockCodewords]);
                j++;
                numResultBlocks++;
            }
        }
        // The loop walks back from the last block to find the last one with the first block's
        // length; the next index starts the longer blocks, which carry one extra data codeword.
        int shorterBlocksTotalCodewords = dataBlocks[0].codewords.length;
        int longerBlocksStartAt;
        for (longerBlocksStartAt = totalBlocks - 1;
             longerBlocksStartAt >= 0 && dataBlocks[longerBlocksStartAt].codewords.length != shorterBlocksTotalCodewords;
             longerBlocksStartAt--) {
        }
        longerBlocksStartAt++;
        int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecBlocks.ecCodewordsPerBlock;
        int rawCodewordsOffset = 0;
        // Data codewords are interleaved across blocks, e.g. with 2 blocks raw bytes 0 and 1
        // become byte 0 of block 0 and of block 1.
        for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
            int j = 0;
            while (j < numResultBlocks) {
                dataBlocks[j].codewords[i] = codewordBytes[rawCodewordsOffset];
                j++;
                rawCodewordsOffset++;
            }
        }
        // Only the longer blocks get the extra data byte, at index shorterBlocksNumDataCodewords.
        int j = longerBlocksStartAt;
        while (j < numResultBlocks) {
            dataBlocks[j].codewords[shorterBlocksNumDataCodewords] = codewordBytes[rawCodewordsOffset];
            j++;
            rawCodewordsOffset++;
        }
        int max = dataBlocks[0].codewords.length;
        for (int i = shorterBlocksNumDataCodewords; i < max; i++) {
            int k = 0;
            while (k < numResultBlocks) {
                // Longer blocks shift EC positions by one to step past their extra data byte.
                int offset = k < longerBlocksStartAt ? i : i + 1;
                dataBlocks[k].codewords[offset] = codewordBytes[rawCodewordsOffset];
                k++;
                rawCodewordsOffset++;
            }
        }

        // error-correct each block and collect its data codewords
        int totalBytes = 0;
        for (int i = 0; i < totalBlocks; i++) {
            totalBytes += dataBlocks[i].numDataCodewords;
        }
        byte[] resultBytes = new byte[totalBytes];
        int resultOffset = 0;
        for (int i = 0; i < totalBlocks; i++) {
            QrDecodeTypes.DataBlock dataBlock = dataBlocks[i];
            byte[] blockCodewords = dataBlock.codewords;
            int numDataCodewords = dataBlock.numDataCodewords;
            int codewordCount = blockCodewords.length;
            int[] codewordsInts = new int[codewordCount];
            for (int k = 0; k < codewordCount; k++) {
                // Masks to 0..255 because Java bytes are signed.
                codewordsInts[k] = blockCodewords[k] & 0xff;
            }
            // The decoder corrects codewordsInts in place from the EC count; its failure becomes a
            // ChecksumException.
            try {
                ((ReedSolomonDecoder) this.state).decode(codewordsInts, blockCodewords.length - numDataCodewords);
            } catch (ReedSolomonException e) {
                throw ChecksumException.getChecksumInstance();
            }
            // Only corrected data codewords are copied back and appended to the result; EC bytes
            // are dropped.
            for (int k = 0; k < numDataCodewords; k++) {
                blockCodewords[k] = (byte) codewordsInts[k];
            }
            int k = 0;
            while (k < numDataCodewords) {
                resultBytes[resultOffset] = blockCodewords[k];
                k++;
                resultOffset++;
            }
        }

        // parse the segments of the bit stream
        char[] alphanumericChars = QrDecodeTypes.DecodedBitStreamParser.ALPHANUMERIC_CHARS;
        BitSource bitSource = new BitSource(resultBytes);
        StringBuilder result = new StringBuilder(50);
        ArrayList byteSegments = new ArrayList<>(1);
        // -1 for sequence and parity means no structured-append header was read.
        int symbolSequence = -1;
        QrMatrixResult.CharacterSetECI currentCharacterSetECI = null;
        int parityData = -1;
        boolean fc1InEffect = false;
        try {
            QrDecodeTypes.Mode mode;
            do {
                // Fewer than 4 remaining bits ends the stream as if a terminator had been read.
                if (bitSource.available() < 4) {
                    mode = QrDecodeTypes.Mode.TERMINATOR;
                } else {
                    // Indicators 6, 10-12 and 14-15 throw IllegalArgumentException, which the
                    // catch below turns into a FormatException.
                    switch (bitSource.readBits(4)) {
                        case 0:
                            mode = QrDecodeTypes.Mode.TERMINATOR;
                            break;
                        case 1:
                            mode = QrDecodeTypes.Mode.NUMERIC;
                            break;
                        case 2:
                            mode = QrDecodeTypes.Mode.ALPHANUMERIC;
                            break;
                        case 3:
                            mode = QrDecodeTypes.Mode.STRUCTURED_APPEND;
                            break;
                        case 4:
                            mode = QrDecodeTypes.Mode.BYTE;
                            break;
                        case 5:
                            mode = QrDecodeTypes.Mode.FNC1_FIRST_POSITION;
                            break;
                        case 7:
                            mode = QrDecodeTypes.Mode.ECI;
                            break;
                        case 8:
                            mode = QrDecodeTypes.Mode.KANJI;
                            break;
                        case 9:
                            mode = QrDecodeTypes.Mode.FNC1_SECOND_POSITION;
                            break;
                        case 13:
                            mode = QrDecodeTypes.Mode.HANZI;
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                }
                if (mode != QrDecodeTypes.Mode.TERMINATOR) {
                    if (mode == QrDecodeTypes.Mode.FNC1_FIRST_POSITION || mode == QrDecodeTypes.Mode.FNC1_SECOND_POSITION) {
                        // FNC1 changes how later alphanumeric segments are decoded, through
                        // fc1InEffect.
                        fc1InEffect = true;
                    } else if (mode == QrDecodeTypes.Mode.STRUCTURED_APPEND) {
                        if (bitSource.available() < 16) {
                            throw FormatException.getFormatInstance();
                        }
                        // The structured-append header is an 8-bit sequence number followed by
                        // 8-bit parity.
                        symbolSequence = bitSource.readBits(8);
                        parityData = bitSource.readBits(8);
                    } else if (mode == QrDecodeTypes.Mode.ECI) {
                        int firstByte = bitSource.readBits(8);
                        int eciValue;
                        // The ECI designator is 1, 2 or 3 bytes chosen by its leading bits:
                        // 0xxxxxxx gives 7 bits, 10xxxxxx 14 and 110xxxxx 21; e.g. 0x81 then 0x00
                        // gives 256.
                        if ((firstByte & 0x80) == 0) {
                            eciValue = firstByte & 0x7f;
                        } else if ((firstByte & 0xc0) == 128) {
                            eciValue = bitSource.readBits(8) | (firstByte & 0x3f) << 8;
                        } else {
                            if ((firstByte & 0xe0) != 192) {
                                throw FormatException.getFormatInstance();
                            }
                            eciValue = (firstByte & 0x1f) << 16 | bitSource.readBits(16);
                        }
                        HashMap valueToEci = QrMatrixResult.CharacterSetECI.valueToEci;
                        // Values outside 0..899, or with no mapped character set, are format
                        // errors.
                        if (eciValue < 0 || eciValue >= 900) {
                            throw FormatException.getFormatInstance();
                        }
                        // The chosen character set stays in effect for the byte segments that
                        // follow.
                        currentCharacterSetECI = QrMatrixResult.CharacterSetECI.valueToEci.get(eciValue);
                        if (currentCharacterSetECI == null) {
                            throw FormatException.getFormatInstance();
                        }
                    } else if (mode == QrDecodeTypes.Mode.HANZI) {
                        // Hanzi segments start with a 4-bit subset; only subset 1 is decoded, and
                        // for other subsets just the header is read.
                        int subset = bitSource.readBits(4);
                        int countHanzi = bitSource.readBits(mode.getCharacterCountBits(parsedVersion));
                        if (subset == 1) {
                            QrDecodeTypes.DecodedBitStreamParser.decodeHanziSegment(bitSource, result, countHanzi);
                        }
                    } else {
                        // The width of the count field depends on the mode and on parsedVersion.
                        int count = bitSource.readBits(mode.getCharacterCountBits(parsedVersion));
                        if (mode == QrDecodeTypes.Mode.NUMERIC) {
                            QrDecodeTypes.DecodedBitStreamParser.decodeNumericSegment(bitSource, result, count);
                        } else if (mode == QrDecodeTypes.Mode.ALPHANUMERIC) {
                            QrDecodeTypes.DecodedBitStreamParser.decodeAlphanumericSegment(bitSource, result, count, fc1InEffect);
                        } else if (mode == QrDecodeTypes.Mode.BYTE) {
                            QrDecodeTypes.DecodedBitStreamParser.decodeByteSegment(bitSource, result, count, currentCharacterSetECI, byteSegments, hints);
                        } else {
                            if (mode != QrDecodeTypes.Mode.KANJI) {
                                throw FormatException.getFormatInstance();
                            }
                            QrDecodeTypes.DecodedBitStreamParser.decodeKanjiSegment(bitSource, result, count);
                        }
                    }
                }
            } while (mode != QrDecodeTypes.Mode.TERMINATOR);
        } catch (IllegalArgumentException e) {
            throw FormatException.getFormatInstance();
        }
        // byteSegments becomes null when no byte segment was collected.
        return new QrMatrixResult.DecoderResult(resultBytes, result.toString(), byteSegments.isEmpty() ? null : byteSegments,
                ErrorCorrectionLevel.forBits(ecLevel).name(), symbolSequence, parityData);
    }

    /**
     * Null input, input that already has the marker, or any failure returns the input unchanged,
     * so repeated calls don't encrypt twice.
     */
    public final String encrypt(String string) {
        try {
            if (string != null && !string.startsWith("-ENCRYPTED-") && (SecretKeySpec) state != null) {
                // Uses the platform default charset, matched by new String in decrypt.
                byte[] content = string.getBytes();
                byte[] encrypted = null;
                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    // The IV is a zero-filled array of the cipher's block size; decrypt builds the
                    // same one, and the two must match.
                    cipher.init(Cipher.ENCRYPT_MODE, (SecretKeySpec) state, new IvParameterSpec(new byte[cipher.getBlockSize()]));
                    encrypted = cipher.doFinal(content);
                } catch (Exception ignored) {
                }
                if (encrypted != null) {
                    // The output is the marker followed by the ciphertext in Base64 without line
                    // breaks.
                    string = "-ENCRYPTED-" + Base64.encodeToString(encrypted, Base64.NO_WRAP);
                }
            }
        } catch (Exception ignored) {
        }
        return string;
    }

    /**
     * Reverses encrypt; input without the marker, or input that fails Base64 decoding or
     * decryption, comes back unchanged.
     */
    public final String decrypt(String string) {
        String returnString = string;
        try {
            if (string == null || !string.startsWith("-ENCRYPTED-") || (SecretKeySpec) state == null) {
                return returnString;
            }
            // 11 is the length of the "-ENCRYPTED-" marker.
            String content = string.substring(11);
            // Malformed Base64 throws here and is caught by the outer catch.
            byte[] encrypted = Base64.decode(content, Base64.NO_WRAP);
            byte[] original = null;
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKeySpec) state, new IvParameterSpec(new byte[cipher.getBlockSize()]));
                original = cipher.doFinal(encrypted);
            } catch (Exception ignored) {
            }
            if (original != null) {
                String content1 = new String(original);
                returnString = content1;
            }
        } catch (Exception ignored) {
        }
        return returnString;
    }

    public static QrCodeDecoder getKeyInstance() {
        // Built once with type 3, so it holds the AES key from createKey.
        if (keyInstance == null) {
            keyInstance = new QrCodeDecoder(3);
        }
        return keyInstance;
    }

    public static QrCodeDecoder getListInstance() {
        if (listInstance == null) {
            listInstance = new QrCodeDecoder(2);
        }
        return listInstance;
    }

    /**
     * Walks the list from the end and finishes each Activity; a failure on one is printed and the
     * loop goes on, and the list itself is left as it is.
     */
    public final void finishAll() {
        for (int i = ((List) state).size() - 1; i >= 0; i--) {
            try {
                ((Activity) ((List) state).get(i)).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
