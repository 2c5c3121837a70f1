package app.barcode;

import com.google.zxing.common.DecoderResult;

import java.text.DecimalFormat;

/**
 * Turns corrected MaxiCode data codewords into text. Modes 2 and 3 carry a structured carrier
 * message (postal code, country, class of service) in the primary block; modes 4 and 5 are plain
 * messages. Code sets A to E follow ISO/IEC 16023.
 */
final class MaxiCodeResultParser {

    // Control characters of the code sets, kept outside the characters a message can hold.
    private static final char SHIFT_A = '\uFFF0';
    private static final char SHIFT_B = '\uFFF1';
    private static final char SHIFT_C = '\uFFF2';
    private static final char SHIFT_D = '\uFFF3';
    private static final char SHIFT_E = '\uFFF4';
    private static final char TWO_SHIFT_A = '\uFFF5';
    private static final char THREE_SHIFT_A = '\uFFF6';
    private static final char LATCH_A = '\uFFF7';
    private static final char LATCH_B = '\uFFF8';
    private static final char LOCK = '\uFFF9';
    private static final char ECI = '\uFFFA';
    private static final char NS = '\uFFFB';
    private static final char PAD = '\uFFFC';
    private static final char FS = '\u001C';
    private static final char GS = '\u001D';
    private static final char RS = '\u001E';

    private static final String[] CODE_SETS = {
        "\nABCDEFGHIJKLMNOPQRSTUVWXYZ" + ECI + FS + GS + RS + NS + ' ' + PAD
            + "\"#$%&'()*+,-./0123456789:" + SHIFT_B + SHIFT_C + SHIFT_D + SHIFT_E + LATCH_B,
        "`abcdefghijklmnopqrstuvwxyz" + ECI + FS + GS + RS + NS + '{' + PAD
            + "}~\u007F;<=>?[\\]^_ ,./:@!|" + PAD + TWO_SHIFT_A + THREE_SHIFT_A + PAD
            + SHIFT_A + SHIFT_C + SHIFT_D + SHIFT_E + LATCH_A,
        "\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD"
            + "\u00CE\u00CF\u00D0\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6\u00D7\u00D8\u00D9\u00DA"
            + ECI + FS + GS + RS + NS
            + "\u00DB\u00DC\u00DD\u00DE\u00DF\u00AA\u00AC\u00B1\u00B2\u00B3\u00B5\u00B9\u00BA"
            + "\u00BC\u00BD\u00BE\u0080\u0081\u0082\u0083\u0084\u0085\u0086\u0087\u0088\u0089"
            + LATCH_A + ' ' + LOCK + SHIFT_D + SHIFT_E + LATCH_B,
        "\u00E0\u00E1\u00E2\u00E3\u00E4\u00E5\u00E6\u00E7\u00E8\u00E9\u00EA\u00EB\u00EC\u00ED"
            + "\u00EE\u00EF\u00F0\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6\u00F7\u00F8\u00F9\u00FA"
            + ECI + FS + GS + RS + NS
            + "\u00FB\u00FC\u00FD\u00FE\u00FF\u00A1\u00A8\u00AB\u00AF\u00B0\u00B4\u00B7\u00B8"
            + "\u00BB\u00BF\u008A\u008B\u008C\u008D\u008E\u008F\u0090\u0091\u0092\u0093\u0094"
            + LATCH_A + ' ' + SHIFT_C + LOCK + SHIFT_E + LATCH_B,
        "\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000B\u000C\r\u000E"
            + "\u000F\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u0017\u0018\u0019\u001A"
            + ECI + PAD + PAD + '\u001B' + NS + FS + GS + RS
            + "\u001F\u009F\u00A0\u00A2\u00A3\u00A4\u00A5\u00A6\u00A7\u00A9\u00AD\u00AE\u00B6"
            + "\u0095\u0096\u0097\u0098\u0099\u009A\u009B\u009C\u009D\u009E"
            + LATCH_A + ' ' + SHIFT_C + SHIFT_D + LOCK + LATCH_B
    };

    // Bit numbers (1 = first bit of codeword 0) of the carrier fields, most significant first.
    private static final int[] POSTCODE_LENGTH_BITS = {39, 40, 41, 42, 31, 32};
    private static final int[] POSTCODE_NUMBER_BITS = {33, 34, 35, 36, 25, 26, 27, 28, 29, 30,
        19, 20, 21, 22, 23, 24, 13, 14, 15, 16, 17, 18, 7, 8, 9, 10, 11, 12, 1, 2};
    private static final int[][] POSTCODE_CHAR_BITS = {
        {39, 40, 41, 42, 31, 32}, {33, 34, 35, 36, 25, 26}, {27, 28, 29, 30, 19, 20},
        {21, 22, 23, 24, 13, 14}, {15, 16, 17, 18, 7, 8}, {9, 10, 11, 12, 1, 2}};
    private static final int[] COUNTRY_BITS = {53, 54, 43, 44, 45, 46, 47, 48, 37, 38};
    private static final int[] SERVICE_BITS = {55, 56, 57, 58, 59, 60, 49, 50, 51, 52};

    /** The message header of ISO/IEC 15434 that the carrier fields follow when present. */
    private static final String HEADER = "[)>" + RS + "01" + GS;

    private MaxiCodeResultParser() {
    }

    static DecoderResult parse(byte[] data, int mode) {
        StringBuilder text = new StringBuilder();
        if (mode == 2 || mode == 3) {
            String postcode;
            if (mode == 2) {
                int length = readBits(data, POSTCODE_LENGTH_BITS);
                postcode = zeroPadded(readBits(data, POSTCODE_NUMBER_BITS), length);
            } else {
                StringBuilder chars = new StringBuilder(6);
                for (int[] charBits : POSTCODE_CHAR_BITS) {
                    chars.append(CODE_SETS[0].charAt(readBits(data, charBits)));
                }
                postcode = chars.toString();
            }
            String carrier = postcode + GS + zeroPadded(readBits(data, COUNTRY_BITS), 3) + GS
                    + zeroPadded(readBits(data, SERVICE_BITS), 3) + GS;
            text.append(readMessage(data, 10, 84));
            text.insert(text.toString().startsWith(HEADER) ? HEADER.length() + 2 : 0, carrier);
        } else if (mode == 4) {
            text.append(readMessage(data, 1, 93));
        } else if (mode == 5) {
            text.append(readMessage(data, 1, 77));
        }
        return new DecoderResult(data, text.toString(), null, String.valueOf(mode));
    }

    private static String zeroPadded(int value, int digits) {
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            pattern.append('0');
        }
        return new DecimalFormat(pattern.toString()).format(value);
    }

    private static int readBits(byte[] data, int[] bitNumbers) {
        int value = 0;
        for (int bitNumber : bitNumbers) {
            int bit = bitNumber - 1;
            value = (value << 1) | ((data[bit / 6] >> (5 - bit % 6)) & 1);
        }
        return value;
    }

    /**
     * Decodes count codewords from start. A shift applies to the next one, two or three
     * characters; a latch or a lock keeps the set until the next latch. Trailing pads are dropped.
     */
    private static String readMessage(byte[] data, int start, int count) {
        StringBuilder message = new StringBuilder();
        int set = 0;
        int savedSet = 0;
        int shifted = -1;
        for (int i = start; i < start + count; i++) {
            char c = CODE_SETS[set].charAt(data[i]);
            if (c == LATCH_A || c == LATCH_B) {
                set = c == LATCH_A ? 0 : 1;
                shifted = -1;
            } else if (c >= SHIFT_A && c <= SHIFT_E) {
                savedSet = set;
                set = c - SHIFT_A;
                shifted = 1;
            } else if (c == TWO_SHIFT_A || c == THREE_SHIFT_A) {
                savedSet = set;
                set = 0;
                shifted = c == TWO_SHIFT_A ? 2 : 3;
            } else if (c == LOCK) {
                shifted = -1;
            } else if (c == NS) {
                // Nine digits packed in the next five codewords.
                int number = 0;
                for (int k = 0; k < 5; k++) {
                    number = (number << 6) | data[++i];
                }
                message.append(zeroPadded(number, 9));
            } else {
                message.append(c);
            }
            if (shifted-- == 0) {
                set = savedSet;
            }
        }
        int end = message.length();
        while (end > 0 && message.charAt(end - 1) == PAD) {
            end--;
        }
        message.setLength(end);
        return message.toString();
    }
}
