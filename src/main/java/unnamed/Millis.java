/*
 * Wraps one long value in a final field that never changes.
 */
package unnamed;

public final class Millis {
    public final long value;

    public Millis(long value) {
        this.value = value;
    }
}
