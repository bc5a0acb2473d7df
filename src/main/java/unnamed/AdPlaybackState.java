/*
 * Holds a fixed array of ad groups and gives it value equality, a hash and a readable dump. The
 * static block builds the shared EMPTY_GROUP by copying each array of a template group whose first
 * constructor argument is -1, then builds the real group with 0 there. Every template array is
 * empty, so each copy has length 0 and the fills write nothing. getAdGroup falls back to that
 * group for negative indices.
 */
package unnamed;

import java.util.Arrays;

public final class AdPlaybackState {
    public final int adGroupCount;
    public final AdGroup[] adGroups;
    public static final AdGroup EMPTY_GROUP;
    public static final AdPlaybackState NONE = new AdPlaybackState(new AdGroup[0]);
    public static final String BUNDLE_KEY;

    static {
        AdGroup template = new AdGroup(-1, new int[0], new AdPlaceholder[0], new long[0], new String[0], new AdState[0]);
        int[] templateStates = template.states;
        int stateCount = templateStates.length;
        int stateCapacity = Math.max(0, stateCount);
        int[] states = Arrays.copyOf(templateStates, stateCapacity);
        Arrays.fill(states, stateCount, stateCapacity, 0);
        long[] templateDurations = template.durationsUs;
        int durationCount = templateDurations.length;
        int durationCapacity = Math.max(0, durationCount);
        long[] durations = Arrays.copyOf(templateDurations, durationCapacity);
        Arrays.fill(durations, durationCount, durationCapacity, -9223372036854775807L);
        AdPlaceholder[] placeholders = Arrays.copyOf(template.placeholders, 0);
        String[] ids = Arrays.copyOf(template.ids, 0);
        AdState[] templateAdStates = template.adStates;
        AdState[] adStates = Arrays.copyOf(templateAdStates, Math.max(0, templateAdStates.length));
        EMPTY_GROUP = new AdGroup(0, states, placeholders, durations, ids, adStates);
        String sharedValue = MediaUtil.VALUE;
        // This is 1 rendered in base 36, so the key is the string "1".
        BUNDLE_KEY = Integer.toString(1, 36);
        Integer.toString(2, 36);
        Integer.toString(3, 36);
        Integer.toString(4, 36);
    }

    public AdPlaybackState(AdGroup[] adGroupArr) {
        this.adGroupCount = adGroupArr.length;
        this.adGroups = adGroupArr;
    }

    public final AdGroup getAdGroup(int index) {
        // Only negative indices get the shared empty group; an index at or past adGroupCount still
        // throws ArrayIndexOutOfBoundsException.
        return index < 0 ? EMPTY_GROUP : this.adGroups[index];
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdPlaybackState adPlaybackState = (AdPlaybackState) o;
        // Groups are compared element by element with their own equals, so states built from
        // different arrays holding equal groups are equal.
        return this.adGroupCount == adPlaybackState.adGroupCount && Arrays.equals(this.adGroups, adPlaybackState.adGroups);
    }

    public final int hashCode() {
        // 29791 is 31 cubed and 961 is 31 squared; with two groups this gives (2 × 29791 + 1) ×
        // 961 plus the array hash. Both parts come from fields that equals compares, so equal
        // states hash alike.
        return Arrays.hashCode(this.adGroups) + ((this.adGroupCount * 29791 + 1) * 961);
    }

    public final String toString() {
        // The ids, resume position and group times are written as fixed text, not read from
        // fields.
        StringBuilder sb = new StringBuilder("AdPlaybackState(adsId=null, adResumePositionUs=0, adGroups=[");
        int i = 0;
        while (true) {
            AdGroup[] adGroupArr = this.adGroups;
            if (i < adGroupArr.length) {
                sb.append("adGroup(timeUs=0, ads=[");
                this.adGroups[i].getClass();
                for (int i2 = 0; i2 < this.adGroups[i].states.length; i2++) {
                    sb.append("ad(state=");
                    // State codes 0 to 4 print as one character each; any other value prints '?'.
                    switch (this.adGroups[i].states[i2]) {
                        case 0:
                            sb.append('_');
                            break;
                        case 1:
                            sb.append('R');
                            break;
                        case 2:
                            sb.append('S');
                            break;
                        case 3:
                            sb.append('P');
                            break;
                        case 4:
                            sb.append('!');
                            break;
                        default:
                            sb.append('?');
                            break;
                    }
                    sb.append(", durationUs=");
                    // The same index reads durationsUs, so each group needs at least as many
                    // durations as states.
                    sb.append(this.adGroups[i].durationsUs[i2]);
                    sb.append(')');
                    if (i2 < this.adGroups[i].states.length - 1) {
                        sb.append(", ");
                    }
                }
                sb.append("])");
                // Separators go only between entries, never after the last one.
                if (i < adGroupArr.length - 1) {
                    sb.append(", ");
                }
                i++;
            } else {
                sb.append("])");
                return sb.toString();
            }
        }
    }
}
