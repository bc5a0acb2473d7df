package unnamed;

import java.util.Set;

/**
 * One declared parameter of an analytics event. Bits of defaults pick the parameters that take
 * their default instead of the value given: 4 the length limit, 8 the allowed values, 16 the
 * minimum and 32 the maximum.
 */
public final class EventParamSpec {
    public final String name;
    public final ParamType type;
    public final int maxLength;
    public final Set allowedValues;
    public final long min;
    public final long max;

    public EventParamSpec(String name, ParamType type, int maxLength, Set allowedValues, long min, long max, int defaults) {
        this.name = name;
        this.type = type;
        this.maxLength = (defaults & 4) != 0 ? 64 : maxLength;
        this.allowedValues = (defaults & 8) != 0 ? null : allowedValues;
        this.min = (defaults & 16) != 0 ? Long.MIN_VALUE : min;
        this.max = (defaults & 32) != 0 ? Long.MAX_VALUE : max;
    }
}
