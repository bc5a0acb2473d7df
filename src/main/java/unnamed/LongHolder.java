/*
 * Mutable long box. The ProtoInput constructor only checks its argument for null and leaves value
 * at 0.
 */
package unnamed;

public final class LongHolder {
	public long value;

	public LongHolder(final ProtoInput protoInput) {
		ProtoChecks.requireNonNull(protoInput);
	}

	public LongHolder() {
	}
}
