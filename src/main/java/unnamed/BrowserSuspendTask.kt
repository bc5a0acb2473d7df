/*
 * Runs many small coroutine bodies for the browser, downloads, feedback, camera, daemon and
 * settings screens inside one SuspendLambda, and taskIndex chooses which body runs. A caller
 * builds a template task; create copies its fields into a fresh task together with the coroutine's
 * receiver, and invoke starts that copy by calling invokeSuspend with a successful Unit. Each body
 * is a state machine: before a suspending call it stores the next resumeLabel, passes itself as
 * the continuation through call, and returns COROUTINE_SUSPENDED. The later resume re-enters
 * invokeSuspend with the awaited value, and throwOnFailure rethrows that value if it is a failure.
 * contextRef and argument carry each body's state across suspensions, so anything needed after a
 * resume is kept there. The suppression lets the code read Result's non-public value and Failure
 * members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.renviro.app.MainActivity
import com.renviro.app.download.DownloadEntity
import com.renviro.app.ech.EchDaemonService
import com.renviro.app.ui.AdblockListsActivity
import com.renviro.app.ui.DownloadsActivity
import com.renviro.app.ui.FeedbackActivity
import com.renviro.app.ui.FeedbackDetailActivity
import com.renviro.app.ui.ai.ChatGptActivity
import androidx.camera.camera2.impl.FeatureCombinationQueryImpl
import androidx.camera.core.impl.SessionConfig
import androidx.activity.result.ActivityResult
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.edit
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.createFailure
import kotlinx.coroutines.sync.withLock
import com.renviro.browser.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor

/** Coroutine state-machine host for browser and service screen task chunks; [taskIndex] selects the body. */
internal class BrowserSuspendTask : SuspendLambda, Function2<Any?, Any?, Any?> {

    /**
     * Picks the body that create, invoke and invokeSuspend run. It is fixed for each instance and
     * copied unchanged by create. The else branches handle 28 and any index not listed.
     */
    @JvmField
    val taskIndex: Int

    /**
     * Holds the owner or receiver a body works on, such as an activity, service, scope, store or
     * block. Some bodies fill it from create's value, others set it before suspending so the
     * resumed branch can read it back, and tasks 5, 6 and 23 clear it to null.
     */
    @JvmField
    var contextRef: Any?

    @JvmField
    val argument: Any?

    @JvmField
    var resumeLabel: Int = 0

    /**
     * Template for task 11. store is the Room database that runs the transaction, and source is
     * the suspending block run inside it, kept in argument.
     */
    constructor(completion: Continuation<Any?>?, source: Any?, store: RoomDatabase) : super(2, completion) {
        taskIndex = 11
        contextRef = store
        argument = source
    }

    /**
     * Template for task 15. The suspending function goes into contextRef and the list it will
     * receive goes into argument.
     */
    constructor(database: suspend (List<*>) -> Any?, completion: Continuation<Any?>?, entries: List<*>) : super(2, completion) {
        taskIndex = 15
        contextRef = database
        argument = entries
    }

    /**
     * General form, used by create for bodies whose whole state is known before they start.
     * resumeLabel stays 0, so the body enters at its first step.
     */
    constructor(taskIndex: Int, completion: Continuation<Any?>?, contextRef: Any?, argument: Any?) : super(2, completion) {
        this.taskIndex = taskIndex
        this.contextRef = contextRef
        this.argument = argument
    }

    /**
     * Form for bodies whose receiver is known only when they start. contextRef stays null here,
     * and create fills it with the coroutine's receiver where the body needs one.
     */
    constructor(argument: Any?, completion: Continuation<Any?>?, taskIndex: Int) : super(2, completion) {
        this.taskIndex = taskIndex
        this.contextRef = null
        this.argument = argument
    }

    /**
     * Task 24 reuses resumeLabel to carry requestId. This works only because that body never
     * checks its label and never suspends; create passes the label on when it copies the task.
     */
    constructor(host: MusicUrlWebBridge, requestId: Int, payload: JSONObject, completion: Continuation<Any?>?) : super(2, completion) {
        taskIndex = 24
        contextRef = host
        resumeLabel = requestId
        argument = payload
    }

    /** Runs a suspending call with this task as its continuation; COROUTINE_SUSPENDED while it waits. */
    private fun call(block: suspend () -> Any?): Any? = block.startCoroutineUninterceptedOrReturn(this)

    /** A failed resume value is rethrown here, where the state that resumed can catch it. */
    private fun throwOnFailure(value: Any?) {
        if (value is Result.Failure) throw value.exception
    }

    /** Sends the camera ids that are available now each time one becomes available or goes away. */
    private fun availabilityCallback(scope: ProducerScope<Any?>) = object : CameraManager.AvailabilityCallback() {
        // The set keeps insertion order and drops duplicates. Example: "0" available, then "1"
        // available, then "0" unavailable sends ["0"], then ["0","1"], then ["1"].
        val available = LinkedHashSet<String>()

        override fun onCameraAvailable(cameraId: String) {
            available.add(cameraId)
            // toList sends a copy, so later changes to the set do not alter lists already queued
            // in the channel. trySend does not suspend inside the callback, and a value the
            // channel cannot take is not delivered.
            scope.trySend(available.toList())
        }

        override fun onCameraUnavailable(cameraId: String) {
            available.remove(cameraId)
            scope.trySend(available.toList())
        }
    }

    /** CameraX's feature-combination query for a session configuration (true only when supported). */
    private fun queryFeatureSupport(result: Any?): Any? {
        throwOnFailure(result)
        // Task 19 never suspends. The result of isSupported is returned directly as the
        // coroutine's result.
        return (contextRef as FeatureCombinationQueryImpl).isSupported(argument as SessionConfig)
    }

    /**
     * Task 21 makes sure the activity has a device id, then loads one feedback thread. Label 0 is
     * the first entry and label 1 resumes after getDeviceId; both fall through to the request. The
     * activity is kept in contextRef across the suspension because branch 1 reads it from there.
     */
    private fun fetchFeedbackThread(result: Any?): Any? {
        val activity = argument as FeedbackDetailActivity
        var value = result
        when (resumeLabel) {
            0 -> {
                throwOnFailure(value)
                // The device id is fetched only while activity.deviceId is blank, and it is
                // stored on the activity, so later requests skip the lookup.
                if (activity.deviceId.isBlank()) {
                    val repo = activity.settingsRepo
                    contextRef = activity
                    resumeLabel = 1
                    value = call { repo.getDeviceId() }
                    val suspended = COROUTINE_SUSPENDED
                    if (value === suspended) {
                        return suspended
                    }
                    // When getDeviceId returns without suspending, the id is stored here. If the
                    // call suspended, branch 1 stores it on resume instead.
                    activity.deviceId = value as String
                }
            }
            1 -> {
                val target = contextRef as FeedbackDetailActivity
                throwOnFailure(value)
                target.deviceId = value as String
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Both ids are url-encoded before being placed in the path and query, so characters such
        // as '/' or '&' stay inside their part. Example: a thread id "a/b" becomes "a%2Fb".
        val device = Uri.encode(activity.deviceId)
        val query = "device_id=" + device
        val thread = Uri.encode(activity.threadId)
        // The request runs on the caller's thread, since this body switches to no dispatcher. The
        // parsed thread is the coroutine's result.
        return FeedbackApi.parseThread(FeedbackApi.request("GET", "/api/v1/feedback/threads/" + thread + "?" + query, null))
    }

    /**
     * Task 22 posts argument as the reply text on the IO dispatcher, then shows the returned
     * thread. Label 0 starts the call and label 1 resumes with its outcome. Both paths meet in the
     * same try, so success and failure handling are shared.
     */
    private fun submitFeedbackReply(result: Any?): Any? {
        val activity = contextRef as FeedbackDetailActivity
        val suspended = COROUTINE_SUSPENDED
        val label = resumeLabel
        var value = result
        if (label != 0 && label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        // At label 0 a failed start value is rethrown outside the try, so it escapes to the
        // caller. At label 1 the rethrow sits inside the try, so a failed reply reaches the catch
        // and shows a toast.
        if (label == 0) {
            throwOnFailure(value)
        }
        try {
            if (label == 1) {
                throwOnFailure(value)
            } else {
                val text = argument as String
                resumeLabel = 1
                value = call { withContext(Dispatchers.IO) { FeedbackApi.reply(activity.deviceId, activity.threadId, text) } }
            }
            // While the call is suspended nothing is shown yet. The same code runs again on the
            // label 1 resume, with the returned thread.
            if (value !== suspended) {
                val thread = value as FeedbackThread
                (activity.binding.bodyInput as TextInputEditText).setText("")
                activity.showThread(thread)
                Toast.makeText(activity, R.string.feedback_reply_ok, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // The exception's own message is shown when it has one; otherwise the generic
            // submit-failed string is used.
            val message = e.message ?: activity.getString(R.string.feedback_submit_failed)
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            if (e is FeedbackApiException) {
                val status = e.statusCode
                // Only status codes 400 through 499 reload the thread. Example: a 404 refreshes
                // it, while a 500 or an error without a status only shows the toast.
                if (status in 400 until 500) {
                    activity.refreshThread()
                }
            }
        } finally {
            // Only reset the form once the reply call has finished, not while it is suspended.
            if (value !== suspended) {
                // Clearing submitting and re-enabling the button let the user send again. This
                // happens after success and after a caught failure alike.
                activity.submitting = false
                (activity.binding.submitButton as MaterialButton).isEnabled = true
            }
        }
        // Unit marks completion. COROUTINE_SUSPENDED tells the caller to wait for the resume.
        return if (value === suspended) suspended else Unit
    }

    /**
     * Task 24 hands the payload to the page's resolver as a success. JSONObject.quote turns the
     * payload text into a JavaScript string literal, so the page receives a string rather than an
     * object, with inner quotes escaped. Example: request id 7 produces a call with 7, true and
     * the quoted JSON. No callback is passed, so the script's return value is ignored.
     */
    private fun resolveJsRequest(result: Any?): Any? {
        throwOnFailure(result)
        // For this task resumeLabel carries the JS request id; the body never suspends.
        (contextRef as MusicUrlWebBridge).getWebView().evaluateJavascript(
            "window.__lxResolveRequest(" + resumeLabel + ", true, " +
                JSONObject.quote((argument as JSONObject).toString()) + ")",
            null
        )
        return Unit
    }

    /**
     * Task 25 writes a history entry on the IO dispatcher, then refreshes the UI on the main
     * dispatcher.
     */
    private fun syncAndRefreshData(result: Any?): Any? {
        val activity = contextRef as MainActivity
        val suspended = COROUTINE_SUSPENDED
        when (resumeLabel) {
            0 -> {
                throwOnFailure(result)
                val repo = activity.dataRepo
                val page = argument as PageInfo
                val url = page.url
                val title = page.title
                // An empty or blank title is replaced by the page url before saving.
                val resolvedTitle = if (title.isNullOrBlank()) page.url else title
                // Label 1 resumes after the repository write and label 2 after the refresh on the
                // main thread; the refresh always follows the write.
                resumeLabel = 1
                // If addHistory finishes without suspending, control leaves the when and goes
                // straight to the refresh, exactly as a resumed label 1 does.
                if (call { withContext(Dispatchers.IO) { repo.addHistory(url, resolvedTitle) } } === suspended) {
                    return suspended
                }
            }
            // A resume after the write also falls through to the refresh below.
            1 -> throwOnFailure(result)
            2 -> {
                throwOnFailure(result)
                return Unit
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        resumeLabel = 2
        if (call { withContext(Dispatchers.Main) { activity.refreshUi() } } === suspended) {
            return suspended
        }
        return Unit
    }

    /**
     * Task 26 stores argument as the search engine. It copies the current settings with only that
     * field changed and does not use the result of update.
     */
    private fun applySettings(result: Any?): Any? {
        when (resumeLabel) {
            0 -> {
                throwOnFailure(result)
                val repo = (contextRef as MainActivity).settingsRepo
                val change = argument as SearchEngine
                resumeLabel = 1
                val outcome = call { repo.update { it.copy(searchEngine = change) } }
                val suspended = COROUTINE_SUSPENDED
                if (outcome === suspended) {
                    return suspended
                }
            }
            1 -> throwOnFailure(result)
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return Unit
    }

    /**
     * Task 27 starts a download for the request's url, content length and mime type through
     * DownloadLauncher. It completes with Unit only after that call finishes.
     */
    private fun runServiceAction(result: Any?): Any? {
        when (resumeLabel) {
            0 -> {
                throwOnFailure(result)
                val activity = contextRef as MainActivity
                val request = argument as DownloadRequest
                val url = request.url
                val contentLength = request.contentLength
                val mimeType = request.mimeType
                resumeLabel = 1
                val outcome = call { DownloadLauncher.start(activity, url, contentLength, mimeType) }
                val suspended = COROUTINE_SUSPENDED
                if (outcome === suspended) {
                    return suspended
                }
            }
            1 -> throwOnFailure(result)
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return Unit
    }

    /**
     * Builds a fresh task with the same taskIndex from this template's fields, so one template can
     * start many coroutines without sharing labels. For tasks 1 to 6, 14, 16 and 23 the receiver
     * value becomes contextRef; for the others it is dropped. A field holding an object of the
     * wrong class fails here with ClassCastException, before any body runs.
     */
    override fun create(value: Any?, continuation: Continuation<*>): Continuation<Unit> {
        val completion = continuation as Continuation<Any?>
        val target = argument
        when (taskIndex) {
            // Task 0 keeps the selected list ids in contextRef, where null means all lists, and
            // keeps the activity in argument.
            0 -> return BrowserSuspendTask(0, completion, contextRef as Set<*>?, target as AdblockListsActivity)
            1 -> {
                val task = BrowserSuspendTask(target as ConstraintTracker<Any?>, completion, 1)
                task.contextRef = value
                return task
            }
            2 -> {
                val task = BrowserSuspendTask(target as CameraManager, completion, 2)
                task.contextRef = value
                return task
            }
            3 -> {
                val task = BrowserSuspendTask(target as CameraManager, completion, 3)
                task.contextRef = value
                return task
            }
            4 -> {
                val task = BrowserSuspendTask(target as CameraManager, completion, 4)
                task.contextRef = value
                return task
            }
            5 -> {
                val task = BrowserSuspendTask(target as Flow<Any?>, completion, 5)
                task.contextRef = value
                return task
            }
            6 -> {
                val task = BrowserSuspendTask(target as Flow<Any?>, completion, 6)
                task.contextRef = value
                return task
            }
            7 -> return BrowserSuspendTask(7, completion, contextRef as ChatGptActivity, target as ActivityResult)
            8 -> return BrowserSuspendTask(8, completion, contextRef as ChatGptActivity, target as ChatModel)
            9 -> return BrowserSuspendTask(9, completion, contextRef as Function2<Any?, Any?, Any?>, target)
            10 -> return BrowserSuspendTask(10, completion, contextRef as Function2<Any?, Any?, Any?>, target)
            11 -> {
                val store = contextRef as RoomDatabase
                return BrowserSuspendTask(completion, target, store)
            }
            12 -> return BrowserSuspendTask(12, completion, contextRef as DataStore<Any?>, target as suspend (Any?) -> Any?)
            13 -> return BrowserSuspendTask(13, completion, contextRef as Function2<Any?, Any?, Any?>, target)
            14 -> {
                val task = BrowserSuspendTask(target as DataStore<Any?>, completion, 14)
                task.contextRef = value
                return task
            }
            15 -> return BrowserSuspendTask(contextRef as suspend (List<*>) -> Any?, completion, target as List<*>)
            16 -> {
                val task = BrowserSuspendTask(target as DownloadsActivity, completion, 16)
                task.contextRef = value
                return task
            }
            17 -> return BrowserSuspendTask(17, completion, contextRef as EchDaemonService, target as String)
            18 -> return BrowserSuspendTask(18, completion, contextRef as EchDaemonService, target as Runnable)
            19 -> return BrowserSuspendTask(19, completion, contextRef as FeatureCombinationQueryImpl, target as SessionConfig)
            20 -> return BrowserSuspendTask(target as FeedbackActivity, completion, 20)
            21 -> return BrowserSuspendTask(target as FeedbackDetailActivity, completion, 21)
            22 -> return BrowserSuspendTask(22, completion, contextRef as FeedbackDetailActivity, target as String)
            23 -> {
                val task = BrowserSuspendTask(target as MusicUrlWebBridge, completion, 23)
                task.contextRef = value
                return task
            }
            // Task 24 copies resumeLabel because it holds the request id, not a resume point.
            24 -> return BrowserSuspendTask(contextRef as MusicUrlWebBridge, resumeLabel, target as JSONObject, completion)
            25 -> return BrowserSuspendTask(25, completion, contextRef as MainActivity, target as PageInfo)
            26 -> return BrowserSuspendTask(26, completion, contextRef as MainActivity, target as SearchEngine)
            27 -> return BrowserSuspendTask(27, completion, contextRef as MainActivity, target as DownloadRequest)
            else -> return BrowserSuspendTask(target as MainActivity, completion, 28)
        }
    }

    /**
     * Starts a coroutine: create makes the fresh task, and invokeSuspend runs it with a successful
     * Unit. Every body except 24 therefore enters at label 0, and 24 ignores its label. The casts
     * on p1 fix the receiver type each body expects; task 14 accepts any receiver because its
     * receiver is the update block. The return value is the body's result or COROUTINE_SUSPENDED.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Result.success<Any?>(Unit)
        when (taskIndex) {
            0 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            1 -> return (create(p1 as ProducerScope<Any?>, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            2 -> return (create(p1 as ProducerScope<Any?>, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            3 -> return (create(p1 as ProducerScope<Any?>, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            4 -> return (create(p1 as ProducerScope<Any?>, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            5 -> return (create(p1 as ProducerScope<Any?>, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            6 -> return (create(p1 as FlowCollector<Any?>, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            7 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            8 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            9 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            10 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            11 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            12 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            13 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            14 -> return (create(p1, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            15 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            16 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            17 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            18 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            19 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            20 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            21 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            22 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            23 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            // Task 24 discards the body's result and always returns Unit.
            24 -> {
                (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
                return Unit
            }
            25 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            26 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            27 -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
            else -> return (create(p1 as CoroutineScope, p2 as Continuation<*>) as BrowserSuspendTask).invokeSuspend(unit)
        }
    }

    /**
     * This is the entry point for the first run and for every resume. outcome carries Unit at the
     * start, or the awaited value or failure on a resume, and each body picks its step from
     * resumeLabel.
     */
    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        // The value is read raw, so a failure arrives as a Result.Failure object. Each body passes
        // it to throwOnFailure before using it.
        val result: Any? = outcome.value
        when (taskIndex) {
            // Task 0 refreshes ad-block rule sources on IO for the selected list ids, or for all
            // lists when the set is null. It then updates the screen and shows a summary toast.
            0 -> {
                val unit = Unit
                val selected = contextRef as Set<*>?
                val activity = argument as AdblockListsActivity
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                var value = result
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    throwOnFailure(value)
                }
                // The try also covers the rethrow at label 1, so a refresh that fails after
                // suspending becomes a result with failures instead of ending the coroutine.
                val outcome: AdblockUpdateResult = try {
                    if (label == 1) {
                        throwOnFailure(value)
                    } else {
                        resumeLabel = 1
                        value = call { withContext(Dispatchers.IO) { AdBlockRules.refreshSources(activity.application, selected as Set<String>?) } }
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    value as AdblockUpdateResult
                } catch (e: Exception) {
                    // Report the requested lists, or every known list, as failed.
                    val empty = emptyList<String>()
                    // Example: a selected set {"a","b"} reports exactly those two ids as failed.
                    // With null, every id in RuleSources.sources is listed.
                    val failed = if (selected != null) {
                        selected.toList()
                    } else {
                        val lists = RuleSources.sources
                        val ids = ArrayList<Any?>(lists.size)
                        for (list in lists) {
                            ids.add(list.id)
                        }
                        ids
                    }
                    // This result has nothing updated and nothing unchanged, so the toast below
                    // uses the failed text. If the failed list is empty, for example an empty
                    // selected set, it uses the unchanged text.
                    AdblockUpdateResult(empty, empty, failed as List<String>)
                }
                // A finishing activity gets no UI update and no toast, even though the result has
                // already been computed.
                if (!activity.isFinishing) {
                    activity.updating = false
                    activity.showProgress(false)
                    activity.renderLists()
                    val updated = outcome.updated
                    val failed = outcome.failed
                    val message: String
                    // Toast choice, traced: 3 updated and 1 failed gives the partial text with 3
                    // and 1. 3 updated and none failed gives the updated text with 3. 0 updated, 2
                    // failed and none unchanged gives the failed text. 0 updated, 2 failed and 1
                    // unchanged gives the partial text with 0 and 2. Nothing updated and nothing
                    // failed gives the unchanged text.
                    if (!updated.isEmpty() && !failed.isEmpty()) {
                        message = activity.getString(R.string.adblock_list_toast_partial, updated.size, failed.size)
                    } else if (!updated.isEmpty()) {
                        message = activity.getString(R.string.adblock_list_toast_updated, updated.size)
                    } else if (!failed.isEmpty() && outcome.unchanged.isEmpty()) {
                        message = activity.getString(R.string.adblock_list_toast_failed)
                    } else if (!failed.isEmpty()) {
                        message = activity.getString(R.string.adblock_list_toast_partial, updated.size, failed.size)
                    } else {
                        message = activity.getString(R.string.adblock_list_toast_unchanged)
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
                return unit
            }
            // Task 1 bridges a ConstraintTracker into a producer scope's channel. Each state the
            // listener receives is sent with trySend, which does not suspend inside the listener.
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(result)
                        val scope = contextRef as ProducerScope<Any?>
                        val tracker = argument as ConstraintTracker<Any?>
                        val listener = ConstraintListener<Any?> { scope.trySend(it) }
                        // The tracker reads the initial state for its first listener and sends
                        // every newly added listener the current state at once.
                        tracker.addListener(listener)
                        resumeLabel = 1
                        // awaitClose suspends until the channel is closed or the collector
                        // cancels, then removes the listener. Label 1 resumes only after that
                        // cleanup, and the body ends with Unit.
                        if (call { scope.awaitClose { tracker.removeListener(listener) } } === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(result)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Tasks 2 and 3 run the same steps. Each registers an availability callback that
            // streams the available camera ids, and each ends only when the channel closes.
            2 -> {
                val manager = argument as CameraManager
                val suspended = COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(result)
                        val scope = contextRef as ProducerScope<Any?>
                        val callback = availabilityCallback(scope)
                        // The Executor overload of registerAvailabilityCallback exists only from
                        // API 28; older devices get a main-thread Handler.
                        if (Build.VERSION.SDK_INT >= 28) {
                            // This executor runs each callback directly on the thread that
                            // delivers it, with no hand-off to another thread.
                            val executor = Executor { it.run() }
                            manager.registerAvailabilityCallback(executor, callback)
                        } else {
                            manager.registerAvailabilityCallback(callback, Handler(Looper.getMainLooper()))
                        }
                        resumeLabel = 1
                        // Unregistering inside awaitClose ties the callback's lifetime to the
                        // flow's collector, so the callback does not stay registered after the
                        // channel closes.
                        if (call { scope.awaitClose { manager.unregisterAvailabilityCallback(callback) } } === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(result)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            3 -> {
                val manager = argument as CameraManager
                val suspended = COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(result)
                        val scope = contextRef as ProducerScope<Any?>
                        val callback = availabilityCallback(scope)
                        val sdk = Build.VERSION.SDK_INT
                        if (sdk >= 28) {
                            // Same registration as task 2, with the executor created inline.
                            manager.registerAvailabilityCallback(Executor { it.run() }, callback)
                        } else {
                            manager.registerAvailabilityCallback(callback, Handler(Looper.getMainLooper()))
                        }
                        resumeLabel = 1
                        if (call { scope.awaitClose { manager.unregisterAvailabilityCallback(callback) } } === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(result)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(result)
                        val scope = contextRef as ProducerScope<Any?>
                        val callback = availabilityCallback(scope)
                        val manager = argument as CameraManager
                        // Unlike tasks 2 and 3, this path always uses the Handler overload,
                        // whatever the SDK level. The camera ids known now are sent before waiting.
                        manager.registerAvailabilityCallback(callback, Handler(Looper.getMainLooper()))
                        // cameraIdList is every id the manager knows, sent as one list. The
                        // callback's lists that follow contain only ids reported available since
                        // registration, so a consumer can receive both kinds of list.
                        scope.trySend(manager.cameraIdList.toList())
                        resumeLabel = 1
                        if (call { scope.awaitClose { manager.unregisterAvailabilityCallback(callback) } } === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(result)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Task 5 forwards every item of the source flow into the producer scope. send suspends
            // while the channel is full, so a slow collector also slows collection of the source.
            5 -> {
                val scope = contextRef as ProducerScope<Any?>
                val suspended = COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(result)
                        val source = argument as Flow<Any?>
                        // contextRef is cleared before suspending, so this task holds no reference
                        // to the scope while the source is collected into it.
                        contextRef = null
                        resumeLabel = 1
                        // The scope was captured in a local before contextRef was cleared, so the
                        // collect block still sends into it.
                        if (call { source.collect { scope.send(it) } } === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(result)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Task 6 collects argument's flow straight into the receiving collector and returns
            // Unit when the source completes.
            6 -> {
                val collector = contextRef as FlowCollector<Any?>
                val suspended = COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(result)
                        val source = argument as Flow<Any?>
                        contextRef = null
                        resumeLabel = 1
                        if (call { source.collect(collector) } === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(result)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Task 7 handles a returned activity result. It reloads conversations first, then
            // opens the conversation id the result carries, if there is one. Label 1 resumes after
            // the reload, and label 2 resumes after the open, which ends the body.
            7 -> {
                val unit = Unit
                val activity = contextRef as ChatGptActivity
                val suspended = COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(result)
                        resumeLabel = 1
                        if (call { activity.loadConversations() } === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(result)
                    2 -> {
                        throwOnFailure(result)
                        return unit
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val activityResult = argument as ActivityResult
                // -1 is Activity.RESULT_OK. Any other code, such as a cancel, stops after the
                // reload.
                if (activityResult.resultCode == -1) {
                    val data: Intent? = activityResult.data
                    val conversationId: Long = if (data != null) {
                        data.getLongExtra("conversation_id", 0L)
                    } else {
                        0L
                    }
                    // A missing intent, a missing extra or an id of 0 all yield 0 and open
                    // nothing. Only ids above 0 are opened.
                    if (conversationId > 0L) {
                        resumeLabel = 2
                        if (call { activity.openConversation(conversationId) } === suspended) {
                            return suspended
                        }
                    }
                }
                return unit
            }
            // Task 8 saves the chosen model's name into the settings data store under
            // SettingsRepository's model key.
            8 -> {
                val unit = Unit
                val suspended = COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(result)
                        val repo = (contextRef as ChatGptActivity).settingsRepo
                        val name = (argument as ChatModel).name
                        resumeLabel = 1
                        // The model name is trimmed and cut to 64 characters before being written
                        // to the data store.
                        val trimmed = name.trim().take(64)
                        val edited = call { repo.dataStore.edit { it[SettingsRepository.CHATGPT_MODEL] = trimmed } }
                        // The preferences returned by edit are replaced with Unit; all that
                        // matters here is whether the call suspended.
                        if ((if (edited !== suspended) unit else edited) === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(result)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return unit
            }
            // Tasks 9, 10 and 13 share one body. contextRef is a two-argument function called with
            // argument and this task as the continuation, which is how a one-parameter suspend
            // lambda is called. What it returns, or the value it later resumes with, is the
            // coroutine's result.
            9 -> {
                val suspended = COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(value)
                        val block = contextRef as Function2<Any?, Any?, Any?>
                        val input = argument
                        resumeLabel = 1
                        // The block receives this task directly rather than through call, so its
                        // later resume also lands here, under label 1.
                        value = block.invoke(input, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(value)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return value
            }
            10 -> {
                val suspended = COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(value)
                        val block = contextRef as Function2<Any?, Any?, Any?>
                        // The argument is passed to the block as it is.
                        val input = argument
                        resumeLabel = 1
                        value = block.invoke(input, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(value)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return value
            }
            // Task 11 returns whatever the block returns inside the transaction.
            11 -> {
                val suspended = COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(value)
                        val store = contextRef as RoomDatabase
                        // The block runs inside a write transaction of the store and is handed the
                        // store.
                        val block = argument as suspend (Any?) -> Any?
                        resumeLabel = 1
                        // withTransaction commits only when the block returns normally. An
                        // exception rolls the transaction back and is either thrown here, or
                        // reaches label 1 as a failure that throwOnFailure rethrows.
                        value = call { store.withTransaction { block(store) } }
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(value)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // The block's value is returned, whether it came back directly or through a
                // resume.
                return value
            }
            12 -> {
                val update = argument as suspend (Any?) -> Any?
                val store = contextRef as DataStore<Any?>
                val suspended = COROUTINE_SUSPENDED
                // The transform runs on the store's current data and its result is returned as is.
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(result)
                        resumeLabel = 1
                        // The call's value is returned as is: the new data when updateData
                        // finishes without suspending, or COROUTINE_SUSPENDED, after which label 1
                        // returns the resumed data.
                        return call { store.updateData { update(it) } }
                    }
                    1 -> {
                        throwOnFailure(result)
                        return result
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }
            13 -> {
                val suspended = COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(value)
                        val block = contextRef as Function2<Any?, Any?, Any?>
                        val input = argument
                        resumeLabel = 1
                        value = block.invoke(input, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(value)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return value
            }
            // Task 14 does the same update as task 12 but discards the new data and returns Unit.
            14 -> {
                val suspended = COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(result)
                        val update = contextRef as suspend (Any?) -> Any?
                        val store = argument as DataStore<Any?>
                        resumeLabel = 1
                        // The update arrives as the receiver and is applied to the store, which
                        // resumes under label 1.
                        if (call { store.updateData { update(it) } } === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(result)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Task 15 calls the stored suspend function with argument's list and returns its
            // result.
            15 -> {
                val suspended = COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(value)
                        val query = contextRef as suspend (List<*>) -> Any?
                        resumeLabel = 1
                        value = call { query(argument as List<*>) }
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> throwOnFailure(value)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return value
            }
            // Task 16 polls the downloads table for the downloads screen, stores each list on the
            // activity and re-renders it. Label 0 is the start, label 1 resumes after a 400 ms
            // delay and label 2 resumes after a load. Every path then enters the loop below, which
            // ends with pollJob cleared.
            16 -> {
                val activity = argument as DownloadsActivity
                val scope = contextRef as CoroutineScope
                val suspended = COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(value)
                        // If the scope is already cancelled at the start, no polling happens and
                        // pollJob is cleared.
                        if (!scope.isActive) {
                            activity.pollJob = null
                            return Unit
                        }
                        // Every entry reads the scope back from contextRef at the top of this
                        // branch, so contextRef has to hold it across each suspension.
                        contextRef = scope
                        resumeLabel = 1
                        if (call { delay(400L) } === suspended) {
                            return suspended
                        }
                        // The first load comes only after an initial 400 ms delay. The dao query
                        // runs on the IO dispatcher.
                        val load = suspend { withContext(Dispatchers.IO) { AppComponent.get().database().downloadDao().getAll() } }
                        contextRef = scope
                        resumeLabel = 2
                        value = call(load)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    // A resume after a delay loads the list, exactly as the end of the loop does.
                    1 -> {
                        throwOnFailure(value)
                        val load = suspend { withContext(Dispatchers.IO) { AppComponent.get().database().downloadDao().getAll() } }
                        contextRef = scope
                        resumeLabel = 2
                        value = call(load)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    2 -> throwOnFailure(value)
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Reload the list every 400 ms while the first queued or running download keeps the scope busy.
                while (true) {
                    val downloads = value as List<DownloadEntity>?
                    activity.downloads = downloads
                    activity.renderDownloads()
                    activity.updateEmptyView()
                    // An empty list stops polling. For example, once no download rows remain,
                    // pollJob becomes null and the body returns.
                    if (downloads != null && downloads.isEmpty()) {
                        activity.pollJob = null
                        return Unit
                    }
                    var pollAgain = false
                    // Worked case: statuses completed, running, queued stop at running and, with
                    // an active scope, schedule another round. A list where no status is queued or
                    // running leaves pollAgain false and ends polling.
                    for (entity in downloads as List<DownloadEntity>) {
                        if (entity.status != "queued" && entity.status != "running") {
                            continue
                        }
                        // Only the first queued or running entry is examined. Its presence plus
                        // scope.isActive decides whether another round follows.
                        pollAgain = scope.isActive
                        break
                    }
                    if (!pollAgain) {
                        activity.pollJob = null
                        return Unit
                    }
                    // The loop goes on: wait 400 ms, reload and check again with the new list.
                    // When either call suspends, later rounds come back through labels 1 and 2
                    // instead of staying in this loop.
                    contextRef = scope
                    resumeLabel = 1
                    if (call { delay(400L) } === suspended) {
                        return suspended
                    }
                    val load = suspend { withContext(Dispatchers.IO) { AppComponent.get().database().downloadDao().getAll() } }
                    contextRef = scope
                    resumeLabel = 2
                    value = call(load)
                    if (value === suspended) {
                        return suspended
                    }
                }
            }
            // Task 17 starts or restarts the daemon on IO under the service's mutex, so
            // overlapping start requests run one after another. An argument equal to
            // ACTION_RESTART_ECH selects restartEch; any other value, including null, selects
            // ensureRunning.
            17 -> {
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    throwOnFailure(result)
                }
                val service = contextRef as EchDaemonService
                // The label 1 rethrow sits inside the try, so a start that fails after suspending
                // is logged the same way as one that throws at once.
                try {
                    if (label == 1) {
                        throwOnFailure(result)
                    } else {
                        val start = suspend { withContext(Dispatchers.IO) { service.mutex.withLock { if (argument == EchDaemonService.ACTION_RESTART_ECH) service.restartEch() else service.ensureRunning() } } }
                        resumeLabel = 1
                        if (call(start) === suspended) {
                            return suspended
                        }
                    }
                    if (!service.stopping) {
                        service.refreshState()
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Logs at error level under the EchDaemon tag, with the exception. The state
                    // is still refreshed unless the service is stopping.
                    Log.e("EchDaemon", "\u542f\u52a8 ech \u5931\u8d25", e)
                    if (!service.stopping) {
                        service.refreshState()
                    }
                }
                return Unit
            }
            // Task 18 is one round of polling the local proxy port while the daemon starts.
            // argument is the runnable that schedules a round, and it is re-posted on the service
            // handler to try again. Label 1 resumes after the port probe, label 2 after
            // ensureRunning and label 3 after a restart.
            18 -> {
                val unit = Unit
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                if (label < 0 || label > 3) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    throwOnFailure(result)
                }
                val service = contextRef as EchDaemonService
                try {
                    if (label == 0 || label == 1) {
                        var value = result
                        if (label == 1) {
                            throwOnFailure(value)
                        } else {
                            resumeLabel = 1
                            value = call { withContext(Dispatchers.IO) { EchDaemonService.isProxyPortOpen(400) } }
                            if (value === suspended) {
                                return suspended
                            }
                        }
                        // The probe result is a Boolean from a 400 ms port probe; false means the
                        // port did not answer.
                        val portReady = value as Boolean
                        // A stopping service ends the round without re-posting, so polling stops
                        // along with it.
                        if (service.stopping) {
                            return unit
                        }
                        // There are three outcomes here. If the process has exited, the proxy is
                        // reapplied and the daemon restarts under label 3. If the process is alive
                        // but the port is not ready, the poll is re-posted after 1000 ms and the
                        // task ends. If the port is ready, the daemon is checked under label 2.
                        if (!portReady || !ProxyRules.isAlive(EchDaemonService.daemonProcess)) {
                            // isAlive is checked again here. A dead process leads to a restart
                            // even when the probe found the port open, and reaching the else
                            // branch means the process is alive and only the port is not ready.
                            if (!ProxyRules.isAlive(EchDaemonService.daemonProcess)) {
                                Log.w(
                                    "EchDaemon",
                                    "\u4ee3\u7406\u53e3\u63a2\u6d4b\u671f\u95f4 ech \u5df2\u9000\u51fa\uff0c\u91cd\u65b0\u62c9\u8d77"
                                )
                                val appContext: Context = service.applicationContext
                                // The proxy configuration is applied to the application context
                                // before the restart, the same step the ready branch takes before
                                // ensureRunning.
                                EchProxy.apply(appContext)
                                val restart = suspend { withContext(Dispatchers.IO) { service.restartEch() } }
                                resumeLabel = 3
                                if (call(restart) === suspended) {
                                    return suspended
                                }
                            } else {
                                // Re-posting the same runnable starts a fresh round 1000 ms later,
                                // and this coroutine ends now.
                                service.handler.postDelayed(argument as Runnable, 1000L)
                                return unit
                            }
                        } else {
                            val appContext: Context = service.applicationContext
                            EchProxy.apply(appContext)
                            val ready = suspend { withContext(Dispatchers.IO) { service.ensureRunning() } }
                            resumeLabel = 2
                            if (call(ready) === suspended) {
                                return suspended
                            }
                        }
                    } else {
                        // Labels 2 and 3 arrive here after ensureRunning or restartEch has
                        // finished, then refresh the state below unless the service is stopping.
                        throwOnFailure(result)
                    }
                    if (!service.stopping) {
                        service.refreshState()
                    }
                    return unit
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Logs at warning level under the EchDaemon tag, with the exception.
                    Log.w("EchDaemon", "\u8f6e\u8be2\u4ee3\u7406\u7aef\u53e3\u5931\u8d25", e)
                    // Any other failure in the probe or in the follow-up step retries the whole
                    // poll 1000 ms later through the same runnable.
                    service.handler.postDelayed(argument as Runnable, 1000L)
                    return unit
                }
            }
            // Bodies 19, 21, 22 and 24 to 27 live in helper methods, and each helper reads
            // resumeLabel itself.
            19 -> return queryFeatureSupport(result)
            // Task 20 lists the device's feedback threads. The device id is handled as in task 21,
            // and the request is made directly in this body with no dispatcher switch.
            20 -> {
                val activity = argument as FeedbackActivity
                val suspended = COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(value)
                        if (activity.deviceId.isBlank()) {
                            val repo = activity.settingsRepo
                            contextRef = activity
                            resumeLabel = 1
                            value = call { repo.getDeviceId() }
                            if (value === suspended) {
                                return suspended
                            }
                            activity.deviceId = value as String
                        }
                    }
                    1 -> {
                        val target = contextRef as FeedbackActivity
                        throwOnFailure(value)
                        target.deviceId = value as String
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val device = Uri.encode(activity.deviceId)
                val response = FeedbackApi.request("GET", "/api/v1/feedback/threads?" + ("device_id=" + device), null)
                // A missing or non-array items field is treated as empty, and entries that are not
                // objects are skipped. Example: items holding an object, the number 5 and another
                // object yields two threads.
                var items = response.optJSONArray("items")
                if (items == null) {
                    items = JSONArray()
                }
                val builder = ArrayList<FeedbackThread>()
                val length = items.length()
                var index = 0
                while (index < length) {
                    val item = items.optJSONObject(index)
                    if (item != null) {
                        builder.add(FeedbackApi.parseThread(item))
                    }
                    index++
                }
                val threads = builder.toList()
                // total falls back to the number of parsed threads when the response lacks it.
                // Example: no total field and two threads gives 2.
                return FeedbackThreadPage(threads, response.optInt("total", threads.size))
            }
            21 -> return fetchFeedbackThread(result)
            22 -> return submitFeedbackReply(result)
            // Task 23 reads the bridge's supported sources on the main thread, bounded by 15000
            // ms. A failure is wrapped with createFailure and then turned into an empty list.
            23 -> {
                val suspended = COROUTINE_SUSPENDED
                val label = resumeLabel
                var value = result
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                var outcome: Any?
                if (label == 0) {
                    throwOnFailure(value)
                }
                try {
                    if (label == 1) {
                        throwOnFailure(value)
                    } else {
                        val host = argument as MusicUrlWebBridge
                        val load = suspend { withContext(Dispatchers.Main) { host.getWebView(); host.supportedSources } }
                        contextRef = null
                        resumeLabel = 1
                        // The load runs with a 15000 ms bound. contextRef is cleared first because
                        // this body never reads it.
                        value = call { withTimeout(15000L) { load() } }
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    // A value that is not a list throws ClassCastException here, which also ends
                    // in the empty list.
                    outcome = value as List<*>
                } catch (e: Throwable) {
                    // The catch takes every Throwable, including the timeout thrown by
                    // withTimeout, so each failure caught here makes the body complete with a
                    // list.
                    outcome = createFailure(e)
                }
                // Any failure or timeout yields an empty list.
                val empty = emptyList<String>()
                if (outcome is Result.Failure) {
                    outcome = empty
                }
                return outcome
            }
            24 -> return resolveJsRequest(result)
            25 -> return syncAndRefreshData(result)
            26 -> return applySettings(result)
            27 -> return runServiceAction(result)
            else -> {
                // Task 28 loads the first settings value from the repository's flow, stores it as
                // siteSettings and then tells the activity its settings are loaded.
                val activity = argument as MainActivity
                val suspended = COROUTINE_SUSPENDED
                var value = result
                val target: MainActivity
                when (resumeLabel) {
                    0 -> {
                        throwOnFailure(value)
                        val repo = activity.settingsRepo
                        val settingsFlow = repo.settings
                        // contextRef keeps the activity across the suspension so label 1 can
                        // restore target. It is the same object as argument, so onSettingsLoaded
                        // runs on the activity whose settings were just set.
                        contextRef = activity
                        resumeLabel = 1
                        // first() returns the flow's first emission and stops collecting. If the
                        // flow completes without emitting, it throws NoSuchElementException, and
                        // this coroutine ends with that failure.
                        value = call { settingsFlow.first() }
                        if (value === suspended) {
                            return suspended
                        }
                        target = activity
                    }
                    1 -> {
                        target = contextRef as MainActivity
                        throwOnFailure(value)
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                target.siteSettings = value as SiteSettings
                activity.onSettingsLoaded()
                return Unit
            }
        }
    }
}
