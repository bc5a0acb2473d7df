/*
 * Value pairing a path prefix with a PathConstraint; equality, hashing and the text form all use
 * both fields.
 */
package unnamed;

public final class OptionedHostPath {
    public final PathConstraint constraint;
    public final String pathPrefix;

    public OptionedHostPath(String str, PathConstraint constraint) {
        this.pathPrefix = str;
        this.constraint = constraint;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OptionedHostPath path)) {
            return false;
        }
        // Both fields must be non-null, because equals and hashCode call methods on them.
        return this.pathPrefix.equals(path.pathPrefix) && this.constraint.equals(path.constraint);
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the prefix hash plus the constraint hash, which stays consistent
        // with equals.
        return this.constraint.hashCode() +
                (this.pathPrefix.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "OptionedHostPath(pathPrefix=" + this.pathPrefix + ", constraint=" + this.constraint + ")";
    }
}
