/*
 * Abstract base that declares the raw Comparable interface and leaves compareTo to subclasses.
 */
package unnamed;

public abstract class SortableBase implements Comparable { }
