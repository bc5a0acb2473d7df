package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a protobuf message that its schema doesn't know, kept as (tag, value) pairs in
 * the order read. DEFAULT is the shared empty, frozen instance; writes go to a fresh one.
 */
public final class UnknownFields {
    public static final UnknownFields DEFAULT = new UnknownFields(false);

    public final List<Integer> tags = new ArrayList<>();
    public final List<Object> values = new ArrayList<>();
    public boolean isMutable;

    private UnknownFields(boolean mutable) {
        this.isMutable = mutable;
    }

    public static UnknownFields newInstance() {
        return new UnknownFields(true);
    }

    /** Throws once the set is frozen. */
    public void storeField(int tag, Object value) {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
        tags.add(tag);
        values.add(value);
    }
}
