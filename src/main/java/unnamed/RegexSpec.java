/*
 * Immutable constraint rule that pairs a regex pattern with a ConstraintValue and an exception
 * flag. Two specs are equal by value across all three fields, and the accessors expose the
 * constraint and the flag.
 */
package unnamed;

/**
 * Regular Expression constraint.
 */
public final class RegexSpec extends ConstraintRule {

   public final boolean exception;
   public final String pattern;
   public final ConstraintValue constraint;


   public RegexSpec(final boolean exception, final String pattern, final ConstraintValue constraint) {
      this.exception = exception;
      this.pattern = pattern;
      this.constraint = constraint;
   }

   @Override
   public final ConstraintValue getConstraint() {
      return this.constraint;
   }

   @Override
   public final boolean isException() {
      return this.exception;
   }

   /**
    * Identity short-circuits to true; otherwise only another RegexSpec with the same flag, pattern
    * and constraint is equal.
    */
   @Override
   public final boolean equals(Object obj) {
      if (this != obj) {
         if (obj instanceof RegexSpec) {
            RegexSpec other = (RegexSpec)obj;
            if (this.exception == other.exception && this.pattern.equals(other.pattern) && this.constraint.equals(other.constraint)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Hashes the same three fields that equals compares, so equal specs get equal hashes;
      // pattern and constraint must be non-null here and in equals.
      return this.constraint.hashCode() + MessageBuilder.mixHash(Boolean.hashCode(this.exception) * 31, 31, this.pattern);
   }

   @Override
   public final String toString() {
      return "Regex(exception=" + this.exception + ", pattern=" + this.pattern + ", constraint=" + this.constraint + ")";
   }
}
