/*
 * Operations a message type provides: create an instance, merge from a reader, write into a byte
 * range, compute size and hash, compare values, check initialization, copy fields and make a
 * message immutable.
 */
package unnamed;

public interface MessageSchema {
    void copyField(Object target, Object source);

    int getSerializedSize(Message message);

    int computeHash(SchemaItem item);

    Object newInstance();

    boolean isInitialized(Object message);

    boolean isSameValue(SchemaItem first, SchemaItem second);

    void makeImmutable(Object message);

    void mergeFrom(Object message, Reader2 reader);

    void writeTo(Object message, byte[] data, int offset, int limit, WriterOptions options) throws IOFailure;
}
