/*
 * Represents a polynomial over the GenericGF field as an array of coefficients ordered from the
 * highest degree down to the constant term. The constructor strips leading zeros so that only the
 * zero polynomial starts with 0; isZero and getDegree depend on this. The arithmetic methods
 * combine coefficients through the field's add, subtract and multiply and return new polynomials.
 * Where a zero or unit argument allows it, they return an existing polynomial instead.
 */
package reedsolomon;

final class GenericGFPoly {
   private final GenericGF field;
   private final int[] coefficients;

   /**
    * An empty array is rejected. For example, {0, 0, 5, 3} becomes {5, 3}, meaning 5x + 3, and {0,
    * 0} becomes {0}. An array without a leading zero is kept as passed, not copied.
    */
   GenericGFPoly(GenericGF field, int[] coefficients) {
      if(coefficients.length == 0) {
         throw new IllegalArgumentException();
      } else {
         this.field = field;
         int length = coefficients.length;
         if(length > 1 && coefficients[0] == 0) {
            // strip leading zero coefficients
            int firstNonZero;
            for(firstNonZero = 1; firstNonZero < length && coefficients[firstNonZero] == 0; ++firstNonZero) {
               ;
            }

            if(firstNonZero == length) {
               this.coefficients = new int[]{0};
            } else {
               this.coefficients = new int[length - firstNonZero];
               System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
         } else {
            this.coefficients = coefficients;
         }
      }
   }

   GenericGFPoly addOrSubtract(GenericGFPoly other) {
      if(!this.field.equals(other.field)) {
         throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
      } else if(this.isZero()) {
         return other;
      } else if(other.isZero()) {
         return this;
      } else {
         // Lines up the constant ends. With lengths 4 and 2, lengthDiff is 2, so entries 0 and 1
         // of the longer array are copied unchanged and entries 2 and 3 are combined with entries
         // 0 and 1 of the shorter one.
         int[] larger = this.coefficients;
         int[] smaller = other.coefficients;
         if(larger.length <= smaller.length) {
            larger = other.coefficients;
            smaller = this.coefficients;
         }

         int[] sumDiff = new int[larger.length];
         int lengthDiff = larger.length - smaller.length;
         System.arraycopy(larger, 0, sumDiff, 0, lengthDiff);

         for(int i = lengthDiff; i < larger.length; ++i) {
            sumDiff[i] = this.field.addOrSubtract(smaller[i - lengthDiff], larger[i]);
         }

         // The constructor drops any leading terms that cancelled out.
         return new GenericGFPoly(this.field, sumDiff);
      }
   }

   /**
    * At 0 this returns the constant term, and at 1 the field sum of all coefficients. Any other
    * value uses Horner's rule from the highest degree; for {5, 3} that is multiply(a, 5) combined
    * with 3.
    */
   int evaluateAt(int a) {
      if(a == 0) {
         return this.getCoefficient(0);
      } else {
         int result = 0;
         int i;
         if(a == 1) {
            for(i = 0; i < this.coefficients.length; ++i) {
               result = this.field.addOrSubtract(result, this.coefficients[i]);
            }

            return result;
         } else {
            result = this.coefficients[0];
            int size = this.coefficients.length;

            for(i = 1; i < size; ++i) {
               result = this.field.addOrSubtract(this.field.multiply(a, result), this.coefficients[i]);
            }

            return result;
         }
      }
   }

   /**
    * Degree counts back from the end of the array, so a degree above getDegree indexes outside it
    * and throws.
    */
   int getCoefficient(int degree) {
      return this.coefficients[this.coefficients.length - 1 - degree];
   }

   int getDegree() {
      return this.coefficients.length - 1;
   }

   boolean isZero() {
      return this.coefficients[0] == 0;
   }

   GenericGFPoly scale(int scalar) {
      if(scalar == 0) {
         return this.field.zero();
      } else if(scalar == 1) {
         return this;
      } else {
         int size = this.coefficients.length;
         int[] product = new int[size];

         for(int i = 0; i < size; ++i) {
            product[i] = this.field.multiply(this.coefficients[i], scalar);
         }

         return new GenericGFPoly(this.field, product);
      }
   }

   GenericGFPoly multiply(GenericGFPoly other) {
      if(!this.field.equals(other.field)) {
         throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
      } else if(!this.isZero() && !other.isZero()) {
         int[] aCoefficients = this.coefficients;
         int aLength = aCoefficients.length;
         int[] bCoefficients = other.coefficients;
         int bLength = bCoefficients.length;
         // Schoolbook product: each pair of terms i and j accumulates into index i + j, so lengths
         // 3 and 2 give 4 coefficients.
         int[] product = new int[aLength + bLength - 1];

         for(int i = 0; i < aLength; ++i) {
            int aCoeff = aCoefficients[i];

            for(int j = 0; j < bLength; ++j) {
               product[i + j] = this.field.addOrSubtract(product[i + j], this.field.multiply(aCoeff, bCoefficients[j]));
            }
         }

         return new GenericGFPoly(this.field, product);
      } else {
         return this.field.zero();
      }
   }

   /**
    * Multiplies by coefficient times x to the degree. The scaled terms fill the front and degree
    * zeros follow them, so {5, 3} with degree 2 becomes {5c, 3c, 0, 0}.
    */
   GenericGFPoly multiplyByMonomial(int degree, int coefficient) {
      if(degree < 0) {
         throw new IllegalArgumentException();
      } else if(coefficient == 0) {
         return this.field.zero();
      } else {
         int size = this.coefficients.length;
         int[] product = new int[degree + size];

         for(int i = 0; i < size; ++i) {
            product[i] = this.field.multiply(this.coefficients[i], coefficient);
         }

         return new GenericGFPoly(this.field, product);
      }
   }

   GenericGFPoly negative() {
      int size = this.coefficients.length;
      int[] negativeCoefficients = new int[size];

      for(int i = 0; i < size; ++i) {
         negativeCoefficients[i] = this.field.subtract(0, this.coefficients[i]);
      }

      return new GenericGFPoly(this.field, negativeCoefficients);
   }

   GenericGFPoly subtract(GenericGFPoly other) {
      if(!this.field.equals(other.field)) {
         throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
      } else {
         // Subtraction adds the negated polynomial, and a zero operand returns this unchanged.
         return other.isZero()?this:this.addOrSubtract(other.negative());
      }
   }

   @Override
   public String toString() {
      // Writes terms from the highest degree down, skipping zero coefficients and omitting a
      // coefficient of 1 except on the constant; {1, 0, 3} prints as x^2 + 3.
      StringBuilder result = new StringBuilder(this.getDegree() * 8);

      for(int degree = this.getDegree(); degree >= 0; --degree) {
         int coefficient = this.getCoefficient(degree);
         if(coefficient != 0) {
            if(coefficient < 0) {
               result.append(" - ");
               coefficient = -coefficient;
            } else if(result.length() > 0) {
               result.append(" + ");
            }

            if(degree == 0 || coefficient != 1) {
               result.append(coefficient);
            }

            if(degree != 0) {
               if(degree == 1) {
                  result.append('x');
               } else {
                  result.append("x^");
                  result.append(degree);
               }
            }
         }
      }

      return result.toString();
   }
}
