/*
 * Ties registering trackId's source with a host container to a lifecycle. attach registers the
 * source and starts observing, and may be called only once while attached. An ON_DESTROY event
 * clears the flag and removes the observer, after which attach may be called again.
 */
package unnamed;

public final class LifecycleBinder implements LifecycleObserverHandle, AutoCloseable {
	public final String trackId;
	public final BinderOwner owner;
	public boolean attached;

	public LifecycleBinder(String trackId, BinderOwner owner) {
		this.trackId = trackId;
		this.owner = owner;
	}

	@Override
	public final void close() {
	}

	@Override
	public final void onStateChanged(LifecycleHost host, LifecycleEvent event) {
		// Only ON_DESTROY is handled; every other event is ignored.
		if (event == LifecycleEvent.ON_DESTROY) {
			this.attached = false;
			host.lifecycle().removeObserver(this);
		}
	}

	public final void attach(RewardClock hostContainer, InsetsListener lifecycleOwner) {
		hostContainer.getClass();
		lifecycleOwner.getClass();
		// A second attach while still attached goes to StateChecks.fail, and nothing is registered
		// again.
		if (!this.attached) {
			this.attached = true;
			lifecycleOwner.addObserver(this);
			TrackSource source = (TrackSource) this.owner.host.source;
			hostContainer.register(this.trackId, source);
			return;
		}
		StateChecks.fail("Already attached to lifecycleOwner");
	}
}
