/*
 * Protobuf message with three int fields. The getters turn raw values into enum numbers starting
 * at 1. dispatch answers the runtime's numbered requests: initialization state, schema info, a new
 * instance, a builder, the default instance, and a parser created once and shared. The static
 * block registers the default instance with GeneratedMessageBase.
 */
package unnamed;

public final class ProtoSettings2 extends GeneratedMessageBase {
    private static volatile MessageParser PARSER;
    private int bitField0;
    private static final ProtoSettings2 DEFAULT_INSTANCE = new ProtoSettings2();
    private int level_;
    private int mode_;
    private int format_;

    public final int getMode() {
        int forNumber = ProtoEnums.forNumber(this.mode_);
        // A forNumber result of 0 is reported as 1.
        return forNumber == 0 ? 1 : forNumber;
    }

    /**
     * Raw values 0, 1 and 2 become 1, 2 and 3; any other raw value, such as 7, falls back to 1.
     */
    public final int getFormat() {
        int i = this.format_;
        int i2;
        if (i != 0) {
            i2 = 2;
            if (i != 1) {
                i2 = i != 2 ? 0 : 3;
            }
        } else {
            i2 = 1;
        }
        if (i2 == 0) {
            i2 = 1;
        }
        return i2;
    }

    /**
     * Uses the same mapping as getFormat: 0, 1 and 2 become 1, 2 and 3, and anything else becomes
     * 1.
     */
    public final int getLevel() {
        int i = this.level_;
        int i2;
        if (i != 0) {
            i2 = 2;
            if (i != 1) {
                i2 = i != 2 ? 0 : 3;
            }
        } else {
            i2 = 1;
        }
        if (i2 == 0) {
            i2 = 1;
        }
        return i2;
    }

    @Override
    public final Object dispatch(int i) {
        // Request numbers start at 1, so i - 1 lines them up with the cases. Numbers without a
        // case, including 2, reach throw null and raise NullPointerException.
        switch (i - 1) {
            case 0:
                // A byte 1 reports the message as initialized.
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ProtoFieldTypes.INT_FIELD, "", ProtoFieldTypes.BOOL_FIELD, "", ProtoFieldTypes.ENUM_FIELD});
            case 3:
                return new ProtoSettings2();
            case 4:
                return new FutureWrapper(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking on the volatile PARSER field makes concurrent first calls
                // share a single parser instance.
                MessageParser parser = PARSER;
                if (parser == null) {
                    synchronized (ProtoSettings2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw null;
        }
    }

    static {
        GeneratedMessageBase.register(ProtoSettings2.class, DEFAULT_INSTANCE);
    }
}
