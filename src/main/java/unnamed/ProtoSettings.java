/*
 * Message type built on the SchemaItem runtime, with a registered default instance. dispatch maps
 * action codes the same way ProtoRecord does, with a three-entry schema array and no enum
 * verifiers.
 */
package unnamed;

public final class ProtoSettings extends SchemaItem implements SchemaMessage {
    private String value_ = "";
    private String name_ = "";
    private int bitField0;

    private static final ProtoSettings DEFAULT_INSTANCE;
    static {
        ProtoSettings defaultInstance = new ProtoSettings();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(ProtoSettings.class, defaultInstance);
    }

    @Override
    public final Object dispatch(int action, SchemaItem payload) {
        // Switches on action - 1, so case 0 is action 1 and unknown codes return null.
        switch (action - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
            default:
                return null;
            case 2:
                return new SchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new ProtoSettings();
            case 4:
                return new SchemaBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
