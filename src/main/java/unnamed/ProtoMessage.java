package unnamed;

public final class ProtoMessage extends LiteMessage implements LiteMessageMarker {
    private static final ProtoMessage defaultInstance;
    private int count;
    private int limit;

    static {
        ProtoMessage message = new ProtoMessage();
        defaultInstance = message;
        LiteMessage.registerDefaultInstance(ProtoMessage.class, message);
    }

    @Override
    public final Object dynamicMethod(int method, LiteMessage args) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] tag = new Object[]{"", ""};
                return new MessageInfo(defaultInstance, "", tag);
            case 3:
                return new ProtoMessage();
            case 4:
                return new MessageFactory(29, defaultInstance);
            case 5:
                return defaultInstance;
        }
    }
}
