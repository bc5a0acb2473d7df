package unnamed;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin's collectionSizeOrDefault under the name AppHelper calls it by.
 */
public final class CollectionSizing {
    private CollectionSizing() {
    }

    /** The collection's size, or the default for an iterable that isn't a collection. */
    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
