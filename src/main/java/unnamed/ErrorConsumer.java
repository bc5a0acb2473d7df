package unnamed;

import java.util.function.Consumer;

/**
 * Stateless; accept never returns normally, whatever it is passed.
 */
public final class ErrorConsumer implements Consumer {
    // No value is accepted: null fails with a NullPointerException, anything else with a ClassCastException.
    @Override
    public final void accept(Object obj) {
        if (obj == null) {
            UrlSerializer defaultBuffer = TaskRecord.DEFAULT_BUFFER;
            throw null;
        }
        throw new ClassCastException();
    }
}
