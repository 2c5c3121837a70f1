/*
 * Turns text into a QR code bitmap of at least the requested size. encode checks its arguments and
 * reads the error-correction level and quiet-zone width from the optional hints. It then lets the
 * library Encoder build the module matrix and passes it to renderMatrix. renderMatrix scales every
 * module by one whole-number factor and centres the result, so any leftover pixels become extra
 * white border.
 */
package app.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width, int height,
                            Map hints) throws WriterException {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is accepted, because renderMatrix raises each dimension to at least the code width
        // plus twice the quiet zone.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width +
                    'x' + height);
        }

        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;

        int quietZone = 4;

        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // Only toString() is read, so the hint may be an ErrorCorrectionLevel or its name
                // as text; an unknown name makes valueOf throw IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // Any value whose text is a base-ten integer works; other text throws
                // NumberFormatException. Without hints the defaults are level L and a margin of 4
                // modules.
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderMatrix(code, width, height, quietZone);
    }

    // Scales the encoded matrix up to the requested size, centred inside the quiet zone
    private static BitMatrix renderMatrix(QRCode code, int outputWidth, int outputHeight,
                                          int quietZone) {

        ByteMatrix matrixBase = code.getMatrix();
        if (matrixBase == null) {
            throw new IllegalStateException();
        }

        int inputHeight = matrixBase.getHeight();
        int inputWidth = matrixBase.getWidth();
        int qrWidth = inputWidth + (quietZone * 2);
        int qrHeight = inputHeight + (quietZone * 2);
        int outputResultWidth = Math.max(outputWidth, qrWidth);
        int outputResultHeight = Math.max(outputHeight, qrHeight);

        // For example, a 21-module code with quiet zone 4 gives qrWidth 29. A 100x100 request then
        // gives multiple 100 / 29 = 3 and leftPadding (100 - 63) / 2 = 18. Taking the smaller
        // multiple keeps modules square when the output is not square.
        int multipleX = outputResultWidth / qrWidth;
        int multipleY = outputResultHeight / qrHeight;
        // Use the smallest zoom level that includes both multiples
        int multiple = Math.min(multipleX, multipleY);

        int leftPadding = (outputResultWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputResultHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputResultWidth, outputResultHeight);

        // Padding is measured from the data modules, not the quiet zone, so the quiet zone is
        // whatever white is left around them. Only dark modules are painted, because a new
        // BitMatrix starts with all bits clear.
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {


            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (matrixBase.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

}
