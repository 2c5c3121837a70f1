/*
 * Checks that ReedSolomonDecoder.decode returns 0 for an intact codeword and, with four check
 * symbols, repairs two changed symbols in place and returns 2.
 */
package reedsolomon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Codewords over the 929-element field: message times the generator polynomial (x - 3)(x - 9)... */
public class ReedSolomonDecoderTest {

    private static int[] codeword(int[] message, int ecCount) {
        int[] g = {1};
        int root = 1;
        // g holds coefficients highest power first, starting at 1; after four rounds g[1] is -(3 +
        // 9 + 27 + 81) mod 929 = 809.
        for (int i = 0; i < ecCount; i++) {
            root = root * 3 % 929;
            int[] next = new int[g.length + 1];
            for (int j = 0; j < g.length; j++) {
                next[j] = (next[j] + g[j]) % 929;
                // Adding 929 keeps the value non-negative before %, since Java's % of a negative
                // number is negative.
                next[j + 1] = (next[j + 1] + 929 - g[j] * root % 929) % 929;
            }
            g = next;
        }
        int[] c = new int[message.length + ecCount];
        for (int i = 0; i < message.length; i++) {
            for (int j = 0; j < g.length; j++) {
                c[i + j] = (c[i + j] + message[i] * g[j]) % 929;
            }
        }
        return c;
    }

    @Test
    public void correctsUpToHalfTheEcCodewords() throws Exception {
        int[] sent = codeword(new int[]{17, 900, 0, 451, 3, 928}, 4);
        int[] received = sent.clone();
        assertEquals(0, new ReedSolomonDecoder().decode(received, 4, null));

        received[1] = 5;
        received[7] = 600;
        assertEquals(2, new ReedSolomonDecoder().decode(received, 4, null));
        assertArrayEquals(sent, received);
    }
}
