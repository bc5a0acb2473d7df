/*
 * Stateless singleton whose get forwards the int from Counter.get().
 */
package unnamed;

public final class SingletonProvider {
    public static final SingletonProvider INSTANCE = new SingletonProvider();

    public final int get() {
        return Counter.get();
    }
}
