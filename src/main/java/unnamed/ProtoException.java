/*
 * Unchecked exception with a fixed message, raised when a protobuf tag has an invalid wire type.
 */
package unnamed;

public final class ProtoException extends ProtoRuntimeException {
	public ProtoException() {
		super("Protocol message tag had invalid wire type.");
	}
}
