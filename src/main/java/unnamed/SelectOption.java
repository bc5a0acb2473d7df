/*
 * Immutable pair of an option code and a label resource id, with value equality.
 */
package unnamed;

public final class SelectOption {
    public final String code;
    public final int labelRes;

    public SelectOption(String str, int i) {
        this.code = str;
        this.labelRes = i;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal only when both code and labelRes match; code must not be null, since equals and
        // hashCode call methods on it.
        if (this != obj) {
            return (obj instanceof SelectOption) && this.code.equals(((SelectOption) obj).code) && this.labelRes == ((SelectOption) obj).labelRes;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.labelRes) + (this.code.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Option(code=" + this.code + ", labelRes=" + this.labelRes + ")";
    }
}
