/*
 * Immutable pair of flags with value equality, so two instances with the same flags are equal and
 * hash alike.
 */
package unnamed;

public final class ValidationCriteria {

    public final boolean checkBack;

    public final boolean checkFront;

    public ValidationCriteria(boolean checkBack, boolean checkFront) {
        this.checkBack = checkBack;
        this.checkFront = checkFront;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ValidationCriteria)) {
            return false;
        }
        ValidationCriteria validationCriteria = (ValidationCriteria) obj;
        return this.checkBack == validationCriteria.checkBack && this.checkFront == validationCriteria.checkFront;
    }

    public final int hashCode() {
        // The hash is 31 times the hash of checkBack plus the hash of checkFront, consistent with
        // the field-by-field equals.
        return Boolean.hashCode(this.checkFront) + (Boolean.hashCode(this.checkBack) * 31);
    }

    public final String toString() {
        return "ValidationCriteria(checkBack=" + this.checkBack + ", checkFront=" + this.checkFront + ")";
    }
}
