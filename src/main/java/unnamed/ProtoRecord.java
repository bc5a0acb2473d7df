/*
 * Message type built on the SchemaItem runtime, with one shared default instance registered in the
 * static block. dispatch answers runtime requests by action code. Code 1 returns byte 1, 3 the
 * field schema, 4 a new empty record, 5 a builder on the default, and 6 the default itself. Code 2
 * and any other code return null.
 */
package unnamed;

public final class ProtoRecord extends SchemaItem implements SchemaMessage {
    private int bitField0;
    private String label_ = "";
    private int status_;
    private String name_ = "";
    private int retryCount_;
    private boolean verified_;
    private String value_ = "";
    private long lastUpdatedMillis_;
    private boolean active_;
    private boolean enabled_;
    private boolean closed_;
    private int timeoutSeconds_;
    private PayloadItem payload_;

    private static final ProtoRecord DEFAULT_INSTANCE;
    static {
        ProtoRecord defaultInstance = new ProtoRecord();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(ProtoRecord.class, defaultInstance);
    }

    @Override
    public final Object dispatch(int action, SchemaItem payload) {
        // Switches on action - 1, so case 0 is action 1; case 1 and unknown codes share the null
        // return.
        switch (action - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
            default:
                return null;
            case 2:
                // The schema array carries two enum verifiers, for the status and timeout fields.
                return new SchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", EnumVerifiers.STATUS_VERIFIER, "", "", "", "", EnumVerifiers.TIMEOUT_VERIFIER, "", "", "", ""});
            case 3:
                return new ProtoRecord();
            case 4:
                return new SchemaBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
