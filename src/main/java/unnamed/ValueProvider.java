/*
 * Singleton whose getValue returns Counter.current() at each call and holds no state of its own.
 */
package unnamed;

public final class ValueProvider {
    public static final ValueProvider INSTANCE;

    public final int getValue() {
        return Counter.current();
    }

    static {
        INSTANCE = new ValueProvider();
    }
}
