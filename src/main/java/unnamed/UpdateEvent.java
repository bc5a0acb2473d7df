/*
 * Event that wraps an UpdateInfo. Equality, the hash and the string form all delegate to the
 * payload, so two events with equal payloads are equal.
 */
package unnamed;

public final class UpdateEvent extends BaseEvent {
	public final UpdateInfo payload;

	public UpdateEvent(UpdateInfo updateInfo) {
		this.payload = updateInfo;
	}

	@Override
	public final boolean equals(Object object) {
		if (this != object) {
			if (!(object instanceof UpdateEvent) || !this.payload.equals(((UpdateEvent) object).payload)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final int hashCode() {
		return this.payload.hashCode();
	}

	@Override
	public final String toString() {
		// For example, this produces "Update(payload=" followed by the payload's toString and a
		// closing ")".
		return "Update(payload=" + this.payload + ")";
	}
}
