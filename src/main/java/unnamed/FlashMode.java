/*
 * Four flash settings, plus one shared ValueLookup built at class load.
 */
package unnamed;

public enum FlashMode {
    UNSPECIFIED,
    OFF,
    ON,
    PREVIEW;

    public static final ValueLookup VALUE_LOOKUP = new ValueLookup(6);

    FlashMode() {
    }
}
