/*
 * A RecordBase whose state is always RecordStates.TASK. Its constructor passes key, UUID, value
 * and details straight to the base class.
 */
package unnamed;

import java.util.UUID;

public final class TaskRecord extends RecordBase {
    public static final RecordCreator DEFAULT_BUFFER = new RecordCreator(6);

    @Override
    public final RecordState getState() {
        return RecordStates.TASK;
    }

    public TaskRecord(String key, UUID uuid, String value, RecordDetails details) {
        super(key, uuid, value, details);
    }
}
