package reedsolomon;

/**
 * Arithmetic modulo a prime, with a generator whose powers give every nonzero element. Because the
 * modulus is prime, integers stand for themselves: ReedSolomonDecoder multiplies by a degree i
 * when it takes the formal derivative. DEFAULT is the 929-element field of PDF417 codewords with
 * generator 3.
 */
final class GenericGF {

   static final GenericGF DEFAULT = new GenericGF(929, 3);

   private final int modulus;
   private final int[] powers;
   private final int[] logs;
   private final GenericGFPoly zero;
   private final GenericGFPoly one;

   private GenericGF(int modulus, int generator) {
      this.modulus = modulus;
      this.powers = new int[modulus];
      this.logs = new int[modulus];
      int x = 1;
      for (int i = 0; i < modulus; i++) {
         powers[i] = x;
         x = (x * generator) % modulus;
      }
      for (int i = 0; i < modulus - 1; i++) {
         logs[powers[i]] = i;
      }
      this.zero = new GenericGFPoly(this, new int[]{0});
      this.one = new GenericGFPoly(this, new int[]{1});
   }

   GenericGFPoly zero() {
      return zero;
   }

   GenericGFPoly one() {
      return one;
   }

   GenericGFPoly buildMonomial(int degree, int coefficient) {
      if (degree < 0) {
         throw new IllegalArgumentException();
      }
      if (coefficient == 0) {
         return zero;
      }
      int[] coefficients = new int[degree + 1];
      coefficients[0] = coefficient;
      return new GenericGFPoly(this, coefficients);
   }

   int addOrSubtract(int a, int b) {
      return (a + b) % modulus;
   }

   int subtract(int a, int b) {
      return (modulus + a - b) % modulus;
   }

   /** The generator raised to the power a. */
   int getGeneratorPower(int a) {
      return powers[a];
   }

   /**
    * The generator raised to minus the logarithm of a, that is a's multiplicative inverse: the
    * decoder divides by multiplying with it.
    */
   int exp(int a) {
      if (a == 0) {
         throw new ArithmeticException();
      }
      return powers[modulus - logs[a] - 1];
   }

   int log(int a) {
      if (a == 0) {
         throw new IllegalArgumentException();
      }
      return logs[a];
   }

   int multiply(int a, int b) {
      if (a == 0 || b == 0) {
         return 0;
      }
      return powers[(logs[a] + logs[b]) % (modulus - 1)];
   }

   int size() {
      return modulus;
   }
}
