package unnamed;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin's collection errors under the name AppHelper calls them by.
 */
public final class CollectionErrors {
    private CollectionErrors() {
    }

    /** A count passed Integer.MAX_VALUE (ArithmeticException "Count overflow has happened."). */
    public static void throwCountOverflow() {
        CollectionsKt.throwCountOverflow();
    }
}
