package app.barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.maxicode.decoder.Decoder;

import org.junit.Test;

/** MaxiCode symbols built from codewords, read back through the app's decoder. */
public class MaxiCodeDecoderTest {

    /** A mode 4 symbol holding text in code set A, padded, with both blocks' error correction. */
    private static BitMatrix mode4Symbol(String text) throws Exception {
        int[] data = new int[94];
        data[0] = 4;
        String setA = "\nABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 1; i < data.length; i++) {
            char c = i - 1 < text.length() ? text.charAt(i - 1) : 0;
            data[i] = c == 0 ? 33 : c == ' ' ? 32 : c >= '0' && c <= '9' ? 48 + c - '0' : setA.indexOf(c);
        }
        return symbol(data);
    }

    /** A symbol holding these 94 data codewords, with both blocks' error correction. */
    private static BitMatrix symbol(int[] data) throws Exception {
        ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        int[] codewords = new int[144];
        int[] primary = new int[20];
        System.arraycopy(data, 0, primary, 0, 10);
        rs.encode(primary, 10);
        System.arraycopy(primary, 0, codewords, 0, 20);
        for (int parity = 0; parity < 2; parity++) {
            int[] half = new int[62];
            for (int k = 0; k < 42; k++) {
                half[k] = data[10 + 2 * k + parity];
            }
            rs.encode(half, 20);
            for (int k = 0; k < 62; k++) {
                codewords[20 + 2 * k + parity] = half[k];
            }
        }
        // Module positions found by asking the reader which bit each module carries.
        BitMatrix symbol = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                BitMatrix one = new BitMatrix(30, 33);
                one.set(x, y);
                byte[] read = new BitMatrixReader(one).readCodewords();
                for (int cw = 0; cw < 144; cw++) {
                    if (read[cw] != 0 && (codewords[cw] & read[cw]) != 0) {
                        symbol.set(x, y);
                    }
                }
            }
        }
        return symbol;
    }

    @Test
    public void decodesMode4TextAndCorrectsDamagedModules() throws Exception {
        BitMatrix symbol = mode4Symbol("CHECKIN 1042");
        assertEquals("CHECKIN 1042", new Decoder().decode(symbol).getText());

        symbol.flip(0, 0);
        symbol.flip(5, 30);
        symbol.flip(20, 3);
        assertEquals("CHECKIN 1042", new MaxiCodeDecoder().decode(symbol, null).getText());
        assertEquals("4", new MaxiCodeDecoder().decode(symbol, null).getECLevel());
    }

    /**
     * A mode 3 carrier label: the carrier fields (postcode, country, class of service) follow the
     * header and its two-digit year, and a code set C character past the set's NS reads right.
     */
    @Test
    public void decodesMode3CarrierMessage() throws Exception {
        // Mode 3 with the postcode "AAAAAA" in the primary message.
        int[] data = {19, 16, 16, 16, 16, 16, 0, 0, 0, 0};
        data = java.util.Arrays.copyOf(data, 94);
        // "[)>" RS "01" GS "96" "AB", then code set C's codeword 32, then padding.
        int[] message = {59, 42, 41, 59, 40, 30, 48, 49, 29, 57, 54, 1, 2, 60, 32};
        for (int i = 10; i < data.length; i++) {
            data[i] = i - 10 < message.length ? message[i - 10] : 33;
        }
        BitMatrix symbol = symbol(data);
        String expected = "[)>\u001E01\u001D96AAAAAA\u001D000\u001D000\u001DAB\u00DB";
        assertEquals(expected, new Decoder().decode(symbol).getText());
        assertEquals(expected, new MaxiCodeDecoder().decode(symbol, null).getText());
    }

    @Test(expected = FormatException.class)
    public void blankSymbolHasUnsupportedMode() throws Exception {
        new MaxiCodeDecoder().decode(new BitMatrix(30, 33), null);
    }

    @Test(expected = FormatException.class)
    public void rejectsMatrixOfWrongSize() throws Exception {
        new MaxiCodeDecoder().decode(new BitMatrix(21, 21), null);
    }
}
