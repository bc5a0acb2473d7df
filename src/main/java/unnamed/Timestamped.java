/*
 * Abstract base adding one public, mutable long timestamp field.
 */
package unnamed;

public abstract class Timestamped {

    public long timestamp;
}
