/*
 * Four fixed character matchers chosen by kind: 0 matches every char, 1 chars up to 127, 2 the
 * control ranges 0-31 and 127-159, and 3 no char at all.
 */
package unnamed;

public final class CharMatcherPreset extends NamedMatcher {

    public static final CharMatcherPreset ANY = new CharMatcherPreset("CharMatcher.any()", 0);
    public static final CharMatcherPreset NONE = new CharMatcherPreset("CharMatcher.none()", 3);
    public static final CharMatcherPreset ASCII = new CharMatcherPreset("CharMatcher.ascii()", 1);
    public static final CharMatcherPreset JAVA_ISO_CONTROL = new CharMatcherPreset("CharMatcher.javaIsoControl()", 2);
    public final String label;
    public final int kind;

    public CharMatcherPreset(String str, int i) {
        this.kind = i;
        this.label = str;
    }

    @Override
    public BaseCharMatcher negate() {
        int i = this.kind;
        // The any and none presets negate to each other; the ascii and iso-control negations come
        // from the parent class.
        return i != 0 ? i != 3 ? super.negate() : ANY : NONE;
    }

    @Override
    public final boolean matches(char c) {
        int i = this.kind;
        if (i == 0) {
            return true;
        }
        // Kind 3 falls through to false here; char 127 is matched by both kind 1 and kind 2.
        if (i != 1) {
            return i == 2 ? c <= 31 || (c >= 127 && c <= 159) : false;
        }
        return c <= 127;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
