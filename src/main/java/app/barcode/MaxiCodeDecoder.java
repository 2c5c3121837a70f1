package app.barcode;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;

/**
 * This implementation can decode a MaxiCode from its bit matrix.
 *
 */
public final class MaxiCodeDecoder {

    private final ReedSolomonDecoder decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);

    /**
     * Decodes a MaxiCode from the provided {@link BitMatrix}.
     *
     * @param bits the bit matrix of a MaxiCode
     * @param hints decoding hints; not used
     * @return a {@link DecoderResult} containing decoded data and metadata
     * @throws FormatException if the MaxiCode mode is not supported
     * @throws ChecksumException if error correction fails
     */
    public DecoderResult decode(BitMatrix bits, Map hints) throws ChecksumException, FormatException {

        byte[] codewords = new BitMatrixReader(bits).readCodewords();

        // The primary block (10 data plus 10 EC codewords) must be corrected first, because the
        // mode is read from its first codeword.
        correctInterleaved(codewords, 0, 10, 10, 0);

        byte[] result;

        // The low four bits select the mode; only modes 2 to 5 are supported.
        int mode = codewords[0] & 0x0F;

        switch (mode) {
            case 2: case 3: case 4:
                // The secondary block from index 20 is interleaved: even and odd positions are
                // corrected separately, e.g. 124 codewords give two halves of 62 with 20 EC each.
                correctInterleaved(codewords, 20, 84, 40, 1);
                correctInterleaved(codewords, 20, 84, 40, 2);
                // 10 primary data codewords plus 84 secondary data codewords; mode 5 gives 10 + 68
                // = 78.
                result = new byte[94];
                break;
            case 5:
                correctInterleaved(codewords, 20, 68, 56, 1);
                correctInterleaved(codewords, 20, 68, 56, 2);
                result = new byte[78];
                break;
            default:
                throw FormatException.getFormatInstance();
        }

        System.arraycopy(codewords, 0, result, 0, 10);
        // Skips the primary EC codewords at indices 10 to 19.
        System.arraycopy(codewords, 20, result, 10, result.length - 10);

        return MaxiCodeResultParser.parse(result, mode);
    }

    /**
     * Mode 0 takes every codeword; mode 1 takes even offsets from start and mode 2 odd ones. Only
     * the data positions are written back.
     */
    private void correctInterleaved(byte[] bytes, int start,
                                    int dataCodewords, int ecCodewords, int mode)
            throws ChecksumException {
        int total = dataCodewords + ecCodewords;
        int factor = mode == 0 ? 1 : 2;
        int[] ints = new int[total/factor];

        for (int i = 0; i < total; i++) {
            if (mode == 0 || i % 2 == (mode - 1)) {
                ints[i/factor] = bytes[i + start] & 0xFF;
            }
        }
        try {
            decoder.decode(ints, ecCodewords/factor);
        } catch (ReedSolomonException ignored) {
            // A Reed-Solomon failure is reported as a ChecksumException.
            throw ChecksumException.getChecksumInstance();
        }
        for (int i = 0; i < dataCodewords; i++) {
            if (mode == 0 || i % 2 == (mode - 1)) {
                bytes[i + start] = (byte) ints[i/factor];
            }
        }
    }
}
