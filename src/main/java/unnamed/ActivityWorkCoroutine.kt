/*
 * Runs one of five suspend jobs, chosen by caseId, against an untyped target that each branch
 * casts to the type it needs. The jobs are a once-per-second tracking loop over ActivityTracker, a
 * delayed session restart, a conversation load, and two feedback loads. The timestamp field means
 * something different in each branch: a delay, a conversation key, or a request id. The feedback
 * branches load on the IO dispatcher. They show a result or an error only while timestamp still
 * equals the activity's loadRequestId, so the result of a superseded load is dropped.
 */
package unnamed

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import com.renviro.app.ui.FeedbackActivity
import com.renviro.app.ui.FeedbackDetailActivity
import com.renviro.app.ui.ai.ChatGptActivity
import com.renviro.browser.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * caseId picks the branch in run, and target must have the type that branch casts to, or the cast
 * throws ClassCastException.
 */
class ActivityWorkCoroutine(
    private val caseId: Int,
    private val timestamp: Long,
    private val target: Any
) {
    /**
     * Builds case 2, where timestamp becomes the key handed to loadConversation.
     */
    constructor(activity: ChatGptActivity, timestamp: Long) : this(2, timestamp, activity)

    private fun showError(activity: Activity, exception: Exception) {
        // Falls back to the localized load-failure text when the exception carries no message.
        val message = exception.message
            ?: activity.getString(
                R.string.feedback_load_failed
            )
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Returns the loaded conversation for case 2 and Unit for every other case; case 0 returns
     * only once the target scope is inactive.
     */
    suspend fun run(): Any? {
        when (caseId) {
            0 -> {
                // Tracks flush scheduling separately from the snapshot window kept in
                // sessionStartTime.
                var lastFlushCheckAt = SystemClock.elapsedRealtime()
                while (true) {
                    // Checked once per loop pass; delay also throws CancellationException if the
                    // scope is cancelled during the wait.
                    if (!(this.target as CoroutineScope).isActive) {
                        return Unit
                    }
                    delay(1_000L)
                    val tickAt = SystemClock.elapsedRealtime()
                    var shouldRecordSnapshot = false
                    synchronized(ActivityTracker.lock) {
                        ActivityTracker.accumulateActiveTime(now = tickAt)
                        // A snapshot is due once 180 s of elapsed time have passed since
                        // sessionStartTime while a session exists. Resetting the start to tickAt
                        // opens the next window: with a start at 0, snapshots fall at 180_000,
                        // 360_000 and so on.
                        if (
                            ActivityTracker.sessionId != null &&
                            tickAt - ActivityTracker.sessionStartTime >= 180_000L
                        ) {
                            ActivityTracker.sessionStartTime = tickAt
                            shouldRecordSnapshot = true
                        }
                    }
                    // The flag carries the decision out of the first locked block, and the event
                    // is recorded under a separate acquisition of the same lock.
                    if (shouldRecordSnapshot) {
                        synchronized(ActivityTracker.lock) {
                            ActivityTracker.recordEvent(
                                eventType = "activity_snapshot",
                                immediate = false
                            )
                        }
                    }
                    // Flushes are scheduled outside the lock, at most once per 30 s of elapsed
                    // time.
                    if (tickAt - lastFlushCheckAt >= 30_000L) {
                        ActivityTracker.scheduleFlush()
                        lastFlushCheckAt = tickAt
                    }
                }
            }

            1 -> {
                val session = this.target as ChatSession
                // Here timestamp is the wait in milliseconds before the restart is attempted.
                delay(this.timestamp)
                // The state is checked under the session lock after the wait, so a session that
                // closed or began stopping meanwhile is left alone.
                synchronized(session.lock) {
                    if (
                        !session.isClosed() &&
                        session.state != SessionState.STOPPING &&
                        session.state != SessionState.STOPPED
                    ) {
                        Log.d("CXCP", "Restarting $session...")
                        session.controller.reset()
                        session.stop()
                        session.start()
                    }
                    Unit
                }
            }

            2 -> {
                val activity = this.target as ChatGptActivity
                return activity.historyRepo.loadConversation(this.timestamp)
            }

            3 -> {
                val activity = this.target as FeedbackActivity
                try {
                    // A result of another type throws ClassCastException, which the generic catch
                    // below turns into an error toast.
                    val response = withContext(Dispatchers.IO) {
                        FeedbackResponseLoader(activity, 20).load()
                    } as FeedbackListResult
                    // A different loadRequestId means a newer load has started, so this result is
                    // discarded.
                    if (this.timestamp == activity.loadRequestId) {
                        activity.showFeedbackList(response.items)
                    }
                } catch (e: CancellationException) {
                    // Rethrown so cancellation propagates instead of being shown as a load
                    // failure.
                    throw e
                } catch (e: Exception) {
                    if (this.timestamp == activity.loadRequestId) {
                        showError(activity, e)
                    }
                }
            }

            else -> {
                // Any caseId outside 0 to 3 lands here, with the same request-id check as case 3.
                val activity = this.target as FeedbackDetailActivity
                try {
                    val response = withContext(Dispatchers.IO) {
                        FeedbackResponseLoader(activity, 21).load()
                    } as FeedbackDetail
                    if (this.timestamp == activity.loadRequestId) {
                        activity.showFeedbackDetail(response)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    if (this.timestamp == activity.loadRequestId) {
                        showError(activity, e)
                    }
                }
            }
        }
        return Unit
    }
}
