/*
 * Round-trips QR codes between the app's reader and writer and zxing's own writer and reader. Each
 * matrix is drawn as black-and-white pixels and binarized again, so decoding takes the full image
 * path. The tests check text, format, error correction level, symbology identifier, sizing with a
 * margin, and refusal of other formats.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

/** The QR decoding through the app's reader and writer, with zxing's own codec on the other side. */
public class CodesJobsTest {

    /**
     * Each module becomes one pixel, opaque black when set and opaque white when clear, stored
     * row-major at y * width + x.
     */
    private static BinaryBitmap image(BitMatrix m) {
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels)));
    }

    @Test
    public void scannedCheckInCodeDecodesThroughAppReader() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("event:1042;user:77", BarcodeFormat.QR_CODE, 200, 200);

        Result detected = new QrCodeReader().decode(image(code));
        assertEquals("event:1042;user:77", detected.getText());
        assertEquals(BarcodeFormat.QR_CODE, detected.getBarcodeFormat());
        // With no hints zxing's writer uses level L, and the app's reader reports it back in the
        // metadata.
        assertEquals("L", detected.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        assertEquals("]Q1", detected.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));

        Map<DecodeHintType, Object> pure = new EnumMap<>(DecodeHintType.class);
        pure.put(DecodeHintType.PURE_BARCODE, Boolean.FALSE); // only the key counts
        Result sampled = new QrCodeReader().decode(image(code), pure);
        assertEquals("event:1042;user:77", sampled.getText());
        // The test expects the pure-barcode path to yield a result with no points at all.
        assertEquals(0, sampled.getResultPoints().length);
    }

    @Test
    public void appWriterHonoursLevelAndMarginHints() throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
        hints.put(EncodeHintType.MARGIN, 1);
        // The level is passed as the string "H" and the margin as one module.
        BitMatrix code = new QrCodeWriter().encode("1042", BarcodeFormat.QR_CODE, 0, 0, hints);

        // Version 1 is 21 modules; a zero request gives it at scale 1 plus one module each side.
        assertEquals(23, code.getWidth());
        // At 100 by 100 the symbol is scaled up, and zxing's reader confirms the level H that the
        // app's writer chose.
        BitMatrix scaled = new QrCodeWriter().encode("1042", BarcodeFormat.QR_CODE, 100, 100, hints);
        Result result = new QRCodeReader().decode(image(scaled));
        assertEquals("1042", result.getText());
        assertEquals("H", result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
    }

    @Test(expected = IllegalArgumentException.class)
    public void appWriterRefusesOtherFormats() throws Exception {
        // Any format but QR_CODE is expected to throw, as MAXICODE does here.
        new QrCodeWriter().encode("1042", BarcodeFormat.MAXICODE, 100, 100);
    }
}
