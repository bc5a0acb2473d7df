package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/** The coroutine scope of a screen's lifecycle (androidx lifecycleScope), for the Java click handlers. */
object ShelfFactory {
    @JvmStatic
    fun getScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope
}
