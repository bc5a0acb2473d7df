/*
 * Protobuf-lite message with two int fields. Its static default instance is registered with
 * GeneratedMessageLite so the runtime can find it, and the runtime then creates instances,
 * builders and schema info through dynamicMethod.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.GeneratedMessageLite;
import androidx.datastore.preferences.protobuf.MessageLiteOrBuilder;

public final class ProtoMessage extends GeneratedMessageLite<ProtoMessage, ProtoMessage.Builder> implements MessageLiteOrBuilder {
    private static final ProtoMessage defaultInstance;
    private int count;
    private int limit;

    static {
        ProtoMessage message = new ProtoMessage();
        defaultInstance = message;
        GeneratedMessageLite.registerDefaultInstance(ProtoMessage.class, message);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Ordinals follow the MethodToInvoke order. 0 asks whether the message is initialized and
        // is always answered 1 (yes). 1 stores that answer and is ignored here. 2 builds the
        // schema info, 3 makes a new instance, 4 makes a builder, and 5 returns the shared
        // default.
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] tag = new Object[]{"", ""};
                return newMessageInfo(defaultInstance, "", tag);
            case 3:
                return new ProtoMessage();
            case 4:
                return new Builder();
            case 5:
                return defaultInstance;
        }
    }

    /**
     * The fields read that the schema doesn't know (RemoteIppClient.unknownFieldsOf); DEFAULT until
     * the first is stored.
     */
    public UnknownFields unknownFields = UnknownFields.DEFAULT;

    public static final class Builder extends GeneratedMessageLite.Builder<ProtoMessage, Builder> {
        Builder() {
            super(defaultInstance);
        }
    }
}
