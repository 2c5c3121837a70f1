/*
 * Corrects errors in a Reed-Solomon codeword in place over the default GenericGF field. decode
 * computes syndromes and, when any is nonzero, runs the extended Euclidean algorithm to get an
 * error locator and an error evaluator. It then finds the locator's roots as error locations,
 * derives a magnitude for each and subtracts it from the received symbol. Any inconsistency along
 * the way raises ChecksumException.
 */
package reedsolomon;

import com.google.zxing.ChecksumException;

public final class ReedSolomonDecoder {
   private final GenericGF field = GenericGF.DEFAULT;

   /**
    * The locator's degree is the number of errors it claims. Field elements from 1 upward are
    * tried until that many roots are found, and each root i is recorded as field.exp(i). If fewer
    * roots are found than the degree, the codeword cannot be corrected.
    */
   private int[] findErrorLocations(GenericGFPoly errorLocator) throws ChecksumException {
      int numErrors = errorLocator.getDegree();
      int[] result = new int[numErrors];
      int found = 0;

      for(int i = 1; i < this.field.size() && found < numErrors; ++i) {
         if(errorLocator.evaluateAt(i) == 0) {
            result[found] = this.field.exp(i);
            ++found;
         }
      }

      if(found != numErrors) {
         throw ChecksumException.getChecksumInstance();
      } else {
         return result;
      }
   }

   private int[] findErrorMagnitudes(GenericGFPoly errorEvaluator, GenericGFPoly errorLocator, int[] errorLocations) {
      int degree = errorLocator.getDegree();
      if(degree < 1) {
         return new int[0];
      } else {
         // Formal derivative: the term of degree i is multiplied by i and moved to degree i - 1,
         // stored highest first. For degree 3, the i = 1 term lands at index 2 and the i = 3 term
         // at index 0.
         int[] derivativeCoefficients = new int[degree];

         for(int i = 1; i <= degree; ++i) {
            derivativeCoefficients[degree - i] = this.field.multiply(i, errorLocator.getCoefficient(i));
         }

         GenericGFPoly formalDerivative = new GenericGFPoly(this.field, derivativeCoefficients);
         int count = errorLocations.length;
         int[] result = new int[count];

         for(int i = 0; i < count; ++i) {
            int point = this.field.exp(errorLocations[i]);
            int numerator = this.field.subtract(0, errorEvaluator.evaluateAt(point));
            int derivativeTerm = this.field.exp(formalDerivative.evaluateAt(point));
            result[i] = this.field.multiply(numerator, derivativeTerm);
         }

         return result;
      }
   }

   /**
    * Starts with the higher-degree polynomial as divisor, then repeatedly divides the older
    * remainder by the newer one while updating t as -(quotient * tLast - tLastLast). It stops once
    * the newest remainder's degree falls below errorCount / 2, for example below 5 for 10 check
    * symbols. It returns tLast and that remainder as locator and evaluator, both scaled by the
    * same factor.
    */
   private GenericGFPoly[] runEuclideanAlgorithm(GenericGFPoly divisor, GenericGFPoly remainder, int errorCount) throws ChecksumException {
      if(divisor.getDegree() < remainder.getDegree()) {
         GenericGFPoly temp = remainder;
         remainder = divisor;
         divisor = temp;
      }

      GenericGFPoly tLast = this.field.zero();
      GenericGFPoly t = this.field.one();

      while(true) {
         // the last remainder becomes the next divisor and the old divisor is reduced next
         GenericGFPoly swap = remainder;
         remainder = divisor;
         divisor = swap;
         GenericGFPoly tLastLast = tLast;
         tLast = t;
         if(divisor.getDegree() < errorCount / 2) {
            break;
         }

         // A zero remainder cannot serve as the next divisor.
         if(divisor.isZero()) {
            throw ChecksumException.getChecksumInstance();
         }

         GenericGFPoly quotient = this.field.zero();
         int leadingCoefficient = divisor.getCoefficient(divisor.getDegree());
         int leadingFactor = this.field.exp(leadingCoefficient);
         int degreeDiff;
         int scale;

         // Long division: each step cancels the remainder's leading term with a scaled, shifted
         // divisor and adds that monomial to the quotient.
         for(; remainder.getDegree() >= divisor.getDegree() && !remainder.isZero(); remainder = remainder.subtract(divisor.multiplyByMonomial(degreeDiff, scale))) {
            degreeDiff = remainder.getDegree() - divisor.getDegree();
            scale = this.field.multiply(remainder.getCoefficient(remainder.getDegree()), leadingFactor);
            quotient = quotient.addOrSubtract(this.field.buildMonomial(degreeDiff, scale));
         }

         t = quotient.multiply(tLast).subtract(tLastLast).negative();
      }

      int valueAtZero = tLast.getCoefficient(0);
      if(valueAtZero == 0) {
         throw ChecksumException.getChecksumInstance();
      } else {
         int factor = this.field.exp(valueAtZero);
         return new GenericGFPoly[]{tLast.scale(factor), divisor.scale(factor)};
      }
   }

   public int decode(int[] received, int numECCodewords, int[] erasures) throws ChecksumException {
      GenericGF field = this.field;
      GenericGFPoly poly = new GenericGFPoly(field, received);
      int[] syndromeCoefficients = new int[numECCodewords];
      boolean hasError = false;

      // Syndromes are stored highest power first, so index 0 holds the evaluation at generator
      // power numECCodewords.
      for(int i = numECCodewords; i > 0; --i) {
         int evaluation = poly.evaluateAt(this.field.getGeneratorPower(i));
         syndromeCoefficients[numECCodewords - i] = evaluation;
         if(evaluation != 0) {
            hasError = true;
         }
      }

      // When every syndrome is zero there is no detectable error, and received is left untouched.
      if(!hasError) {
         return 0;
      } else {
         // built from the erasure positions, not used further
         GenericGFPoly knownErrors = this.field.one();
         if(erasures != null) {
            for(int erasure : erasures) {
               int power = this.field.getGeneratorPower(received.length - 1 - erasure);
               knownErrors = knownErrors.multiply(new GenericGFPoly(this.field, new int[]{this.field.subtract(0, power), 1}));
            }
         }

         GenericGFPoly syndrome = new GenericGFPoly(this.field, syndromeCoefficients);
         GenericGFPoly[] sigmaOmega = this.runEuclideanAlgorithm(this.field.buildMonomial(numECCodewords, 1), syndrome, numECCodewords);
         GenericGFPoly sigma = sigmaOmega[0];
         GenericGFPoly omega = sigmaOmega[1];
         int[] errorLocations = this.findErrorLocations(sigma);
         int[] errorMagnitudes = this.findErrorMagnitudes(omega, sigma, errorLocations);

         for(int i = 0; i < errorLocations.length; ++i) {
            // Each location maps to an index counted from the end of the array; a negative index
            // means the locator pointed outside the codeword.
            int position = received.length - 1 - this.field.log(errorLocations[i]);
            if(position < 0) {
               throw ChecksumException.getChecksumInstance();
            }

            received[position] = this.field.subtract(received[position], errorMagnitudes[i]);
         }

         // The return value is the number of symbols corrected.
         return errorLocations.length;
      }
   }
}
