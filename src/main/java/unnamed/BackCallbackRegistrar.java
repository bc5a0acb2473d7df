/*
 * Registers a back callback with the host activity's OnBackInvokedDispatcher when the observed
 * lifecycle reaches ON_CREATE. Every other lifecycle event is ignored.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public final class BackCallbackRegistrar implements LifecycleObserverHandle {
	public final BackCallback callback;
	public final HostActivity activity;

	public BackCallbackRegistrar(BackCallback backCallback, HostActivity activity) {
		this.callback = backCallback;
		this.activity = activity;
	}

	@Override
	public final void onStateChanged(LifecycleSource source, LifecycleEvent event) {
		if (event == LifecycleEvent.ON_CREATE) {
			final OnBackInvokedDispatcher onBackInvokedDispatcher = this.activity.getOnBackInvokedDispatcher();
			// getClass() works as a null check here, so a null dispatcher throws
			// NullPointerException before register is reached.
			onBackInvokedDispatcher.getClass();
			this.callback.register(onBackInvokedDispatcher);
		}
	}
}
