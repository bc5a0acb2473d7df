/*
 * Message class built on ProtoMessage. The framework asks for its default instance, fresh
 * instances, a builder and the field schema through dynamicMethod. The single default instance is
 * created and registered with ProtoMessage once, in the static block.
 */
package unnamed;

public final class InferenceStats extends ProtoMessage implements ProtoMessageOrBuilder {
    private int flags;
    private int version;
    private String label = "";
    private String description = "";
    private int totalCount;
    private int failureCount;
    private SampleList samples = SampleArrayList.EMPTY;
    private SummaryMessage summary;
    private EntryList entries = EntryArrayList.EMPTY;
    private int status;
    private int memoizedInitState = -1;
    private static final InferenceStats DEFAULT_INSTANCE;

    static {
        // Registration happens before DEFAULT_INSTANCE is assigned, but both use the same object,
        // so the registered instance and the field always match.
        InferenceStats defaultInstance = new InferenceStats();
        ProtoMessage.registerDefaultInstance(InferenceStats.class, defaultInstance);
        DEFAULT_INSTANCE = defaultInstance;
    }

    @Override
    public final Object dynamicMethod(int method, ProtoMessage arg) {
        // Shifting by one maps method 1 to case 0, 3 to the schema, 4 to a new message, 5 to a
        // builder and 6 to the default instance. Method 2 and every other value return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;

            case 2:
                Object[] fieldInfo = new Object[]{
                        "",
                        "",
                        EnumVerifiers.VERSION,
                        "",
                        StatsEntry.class,
                        "",
                        "",
                        "",
                        "",
                        EnumVerifiers.FAILURE_COUNT,
                        "",
                        EnumVerifiers.SAMPLE,
                        "",
                        "",
                        "",
                        EnumVerifiers.STATUS
                };
                InferenceStats defaultInstance = DEFAULT_INSTANCE;
                return new ProtoSchemaInfo(defaultInstance, "", fieldInfo);

            case 3:
                return new InferenceStats();

            case 4:
                ProtoBuilder builder = new ProtoBuilder(24, DEFAULT_INSTANCE);
                return builder;

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
