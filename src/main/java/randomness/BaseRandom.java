package randomness;

import java.util.Random;

/**
 * A kotlin.random.Random that draws every value from the java.util.Random that getImpl returns.
 */
public abstract class BaseRandom extends kotlin.random.Random {

    public abstract Random getImpl();

    /** The upper bitCount bits of one int from getImpl, 0 when bitCount is 0. */
    @Override
    public int nextBits(int bitCount) {
        return (getImpl().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
