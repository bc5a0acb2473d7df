/*
 * Holds one OutputConfiguration mirror-mode number and turns such numbers into their constant
 * names.
 */
package unnamed;

/**
 * An OutputConfiguration mirror mode (MIRROR_MODE_AUTO 0, NONE 1, H 2, V 3).
 */
public final class MirrorMode {
    public final int value;

    public MirrorMode(int value) {
        this.value = value;
    }

    /**
     * A number outside 0–3 names itself, e.g. 7 gives "UNKNOWN(7)".
     */
    public static String describe(int mode) {
        switch (mode) {
            case 0:
                return "MIRROR_MODE_AUTO";
            case 1:
                return "MIRROR_MODE_NONE";
            case 2:
                return "MIRROR_MODE_H";
            case 3:
                return "MIRROR_MODE_V";
            default:
                return "UNKNOWN(" + mode + ")";
        }
    }
}
