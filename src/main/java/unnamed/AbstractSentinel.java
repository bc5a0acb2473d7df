/*
 * Singleton sentinel whose equality depends only on type: every AbstractSentinel equals every
 * other, and all of them share the class's hash code.
 */
package unnamed;

public final class AbstractSentinel extends SentinelBase {
    public static final AbstractSentinel INSTANCE = new AbstractSentinel();

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof AbstractSentinel;
    }

    @Override
    public final int hashCode() {
        return AbstractSentinel.class.hashCode();
    }
}
