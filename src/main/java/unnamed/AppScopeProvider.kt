package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The process-wide coroutine scope for background work that outlives any screen. */
class AppScopeProvider private constructor() {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    companion object {
        private val shared by lazy { AppScopeProvider() }

        @JvmStatic
        fun getInstance(): AppScopeProvider = shared
    }
}
