/*
 * Final subclass of zo0 that declares no members of its own.
 */
package unnamed;

public final class yh4 extends zo0 {
}
