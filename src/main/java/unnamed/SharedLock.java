/*
 * Holds one static final Object, LOCK, created when the class loads.
 */
package unnamed;

public abstract class SharedLock {
	public static final Object LOCK = new Object();
}
