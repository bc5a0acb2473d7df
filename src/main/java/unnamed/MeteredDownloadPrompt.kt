package unnamed

import android.os.Handler
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Asks whether the translation model may be downloaded on a metered network. The prompt is
 * TranslationManager.shutDown (the screen's dialog, a function taking the answer callback), shown
 * through the manager's main-thread handler. Without a prompt the answer is no.
 */
object MeteredDownloadPrompt {
    @Suppress("UNCHECKED_CAST")
    suspend fun await(prompt: Any?, handler: Any?): Boolean {
        val ask = prompt as? (((Boolean) -> Unit) -> Any?) ?: return false
        return suspendCancellableCoroutine { cont ->
            (handler as Handler).post {
                ask { answer -> if (cont.isActive) cont.resume(answer) }
            }
        }
    }
}
