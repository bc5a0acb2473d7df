package unnamed;

import androidx.datastore.preferences.protobuf.ByteString;
import androidx.datastore.preferences.protobuf.CodedInputStream;
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Reads protobuf fields one tag at a time from a CodedInputStream; tag holds the last tag read.
 */
public final class ParseContext {
    public final CodedInputStream input;
    public int tag;

    public ParseContext(CodedInputStream input) {
        this.input = input;
    }

    /** The next field's number, or Integer.MAX_VALUE at the end of the input or on an end-group tag. */
    public int readTag() throws IOException {
        tag = input.readTag();
        if (tag == 0 || (tag & 7) == 4) {
            return Integer.MAX_VALUE;
        }
        return tag >>> 3;
    }

    public void requireWireType(int wireType) throws IOException {
        if ((tag & 7) != wireType) {
            throw new InvalidProtocolBufferException.InvalidWireTypeException("Protocol message tag had invalid wire type.");
        }
    }

    public ByteString readBytes() throws IOException {
        requireWireType(2);
        return input.readBytes();
    }
}
