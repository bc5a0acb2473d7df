package unnamed;

import java.util.Iterator;

/**
 * The error for an element a caller can't take: it names the iterator's next element.
 */
public final class IteratorErrors {
    private IteratorErrors() {
    }

    public static UnsupportedOperationException nextElementError(Iterator iterator) {
        return new UnsupportedOperationException("Unsupported element: " + iterator.next());
    }
}
