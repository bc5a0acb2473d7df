/*
 * Value object that pairs a non-null list of payloads with an inline flag, with equality, hashing
 * and printing based on both fields.
 */
package unnamed;

import java.util.List;

public final class ResolvedInject {
    public final boolean inline;
    public final List payloads;

    public ResolvedInject(List payloads, boolean inline) {
        // This throws a NullPointerException at once for a null list, which lets hashCode call
        // payloads.hashCode() directly later.
        payloads.getClass();
        this.payloads = payloads;
        this.inline = inline;
    }

    @Override
    public final boolean equals(Object obj) {
        Object obj2;
        if (this != obj) {
            if (obj instanceof ResolvedInject) {
                ResolvedInject resolvedInject = (ResolvedInject) obj;
                obj2 = resolvedInject.payloads;
                // BindingChecks.areEqual does the list comparison, and the inline flags must also
                // match.
                if (BindingChecks.areEqual(payloads, obj2)
                        && inline == resolvedInject.inline) {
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
        return (payloads.hashCode() * 31) + Boolean.hashCode(inline);
    }

    @Override
    public final String toString() {
        return "ResolvedInject(payloads=" + payloads + ", inline=" + inline + ")";
    }
}
