/*
 * Three constants, in ordinal order DEFAULT, SIGNED, FIXED.
 */
package unnamed;

public enum NumericMode {
    DEFAULT,
    SIGNED,
    FIXED;
}
