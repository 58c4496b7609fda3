package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the decoder needs no app start
public class QrCodeDecoderTest {

    // a text long enough for version 7+ (version information blocks), with non-ASCII bytes
    private static final String TEXT = "Überprüfung der Tastenbelegung: 0123456789 ".repeat(4);

    private static QrMatrixResult.BitMatrix encode(String text, boolean mirrored) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        com.google.zxing.common.BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
        int width = code.getWidth();
        QrMatrixResult.BitMatrix matrix = new QrMatrixResult.BitMatrix(width, width);
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                if (mirrored ? code.get(y, x) : code.get(x, y)) {
                    matrix.flip(x, y);
                }
            }
        }
        return matrix;
    }

    @Test
    public void decodesQrCodeWithDamagedModules() throws Exception {
        QrMatrixResult.BitMatrix matrix = encode(TEXT, false);
        int middle = matrix.width / 2;
        for (int x = middle; x < middle + 4; x++) {
            matrix.flip(x, middle);
        }
        matrix.flip(0, 8);
        QrMatrixResult.DecoderResult result = new QrCodeDecoder(1).decode(matrix, null);
        assertEquals(TEXT, result.text);
        assertNull(result.other);
    }

    @Test
    public void decodesMirroredQrCode() throws Exception {
        QrMatrixResult.DecoderResult result = new QrCodeDecoder(1).decode(encode(TEXT, true), null);
        assertEquals(TEXT, result.text);
        assertNotNull(result.other);
    }

    @Test(expected = ChecksumException.class)
    public void tooManyErrorsFailTheChecksum() throws Exception {
        QrMatrixResult.BitMatrix matrix = encode("HELLO", false);
        for (int y = 9; y < 21; y++) {
            for (int x = 9; x < 21; x++) {
                matrix.flip(x, y);
            }
        }
        new QrCodeDecoder(1).decode(matrix, null);
    }
}
