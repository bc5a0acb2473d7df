package unnamed

import android.os.Handler
import java.util.concurrent.ConcurrentHashMap

// Page translation's state under the names NovelSuspendTask's timeout watch (task 16) uses: the
// controller is TranslationManager, a tab's session its TranslationEntry (requestId = the entry's
// translation id, phase = its status).
typealias TranslationController = TranslationManager
typealias TranslationSession = TranslationEntry
typealias TranslationPhase = TranslationStatus

val TranslationManager.mainHandler: Handler get() = handler as Handler
val TranslationManager.sessions: ConcurrentHashMap<String, TranslationEntry> get() = tabs
fun TranslationManager.isSessionActive(tab: String): Boolean = isBusy(tab)
val TranslationEntry.requestId: String get() = url
val TranslationEntry.phase: TranslationStatus get() = status

/** Fails a tab's translation whose collect (kind 0) or whole run (kind 1) took too long. */
class TranslationTimeoutRunnable(
    private val controller: TranslationManager,
    private val tab: String,
    private val requestId: String,
    private val kind: Int,
) : Runnable {
    override fun run() {
        controller.onTranslateFailed(tab, requestId, TranslationError.OTHER)
    }
}
