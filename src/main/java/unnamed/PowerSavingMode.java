/*
 * Three constants, in ordinal order IGNORE, RESPECT_PERFORMANCE, RESPECT_ALL.
 */
package unnamed;

public enum PowerSavingMode {
    IGNORE,
    RESPECT_PERFORMANCE,
    RESPECT_ALL;
}
