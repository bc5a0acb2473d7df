package unnamed

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** Logs a failure that escaped a coroutine of the app scope; the app keeps running. */
class AppCoroutineExceptionHandler(private val context: Context) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("AppScope", "Uncaught coroutine failure in ${this.context.packageName}", exception)
    }
}
