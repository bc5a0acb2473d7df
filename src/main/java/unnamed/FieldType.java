/*
 * Field kinds, each paired with the default value of that kind; ENUM and MESSAGE default to null.
 */
package unnamed;

import java.io.Serializable;

public enum FieldType {
    INT(0),
    LONG(0L),
    FLOAT(0.0F),
    DOUBLE(0.0),
    BOOLEAN(Boolean.FALSE),
    STRING(""),
    BYTE_STRING(ByteSequence.EMPTY),
    ENUM(null),
    MESSAGE(null);

    public final Object defaultDefault;

    FieldType(Serializable serializable) {
        this.defaultDefault = serializable;
    }
}
