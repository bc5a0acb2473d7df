/*
 * Static helpers, each of which always throws a particular exception, either with a fixed message
 * or with one built from its arguments. The parsing and encoding code that calls them can use a
 * single call to end a path by throwing.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;
import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public final class ThrowUtils {

    public static void throwDefaultException() throws InvalidProtocolBufferException.InvalidWireTypeException {
        throw new InvalidProtocolBufferException.InvalidWireTypeException("Protocol message tag had invalid wire type.");
    }

    public static void throwNegativeSize(int serializedSize, int arg) {
        // The first argument only sets the builder's starting capacity; the message shows arg, the
        // size that was rejected.
        String message = new StringBuilder(serializedSize)
                .append("serialized size must be non-negative, was ")
                .append(arg).toString();
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgument(Object value, String arg) {
        // arg is the message prefix and the value is appended right after it, with no separator.
        String message = new StringBuilder(arg).append(value).toString();
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwEncodingException(String arg) {
        throw new EncodingException(arg);
    }

    public static void throwSerializationException(String arg) throws IOException {
        throw new IOException(arg);
    }

    public static void throwDecodeException(String arg) throws InvalidProtocolBufferException {
        throw new InvalidProtocolBufferException(arg);
    }
}
