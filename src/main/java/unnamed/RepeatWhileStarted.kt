package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.whenStarted
import kotlinx.coroutines.CoroutineScope

/** Runs [block] while [owner] is at least STARTED (paused while it is not). */
suspend fun repeatWhileStarted(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) {
    owner.whenStarted(block)
}
