/*
 * Holds two shared TextSplitters, one splitting on ':' and one on '*', plus per-instance counters
 * and an entry list that start at zero and empty.
 */
package unnamed;

import java.util.ArrayList;

public final class SplitterConfig {
    public static final TextSplitter colonSplitter;
    public static final TextSplitter starSplitter;
    public int count;
    public final ArrayList entries = new ArrayList();
    public int position = 0;

    static {
        CharMatcherPreset charMatcherPreset = CharMatcherPreset.NONE;
        // Both splitters differ only in the separator character; the preset, flag and limit are
        // the same.
        colonSplitter = new TextSplitter(new BackPressOwner(new CharMatchRule(':', 0), 27), false, charMatcherPreset, Integer.MAX_VALUE);
        starSplitter = new TextSplitter(new BackPressOwner(new CharMatchRule('*', 0), 27), false, charMatcherPreset, Integer.MAX_VALUE);
    }
}
