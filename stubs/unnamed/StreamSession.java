/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 7 touches: a stream opened lazily, and the events it reports. */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class StreamSession {
    public kotlin.Lazy lazyStream;
    public final Events events = new Events();

    /** The events reported so far, in order. */
    public static final class Events {
        public final List<Object> emitted = new ArrayList<>();

        public void emit(Object event) {
            emitted.add(event);
        }
    }
}
