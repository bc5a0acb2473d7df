package unnamed

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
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
import com.renviro.browser.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor

/** Coroutine state-machine host for browser and service screen task chunks; [taskIndex] selects the body. */
class BrowserSuspendTask : bg4, eo1 {

    /**
     * Values 0 to 27 select a named body; every other value runs the settings-loading body.
     */
    @JvmField
    val taskIndex: Int

    @JvmField
    var contextRef: Any?

    @JvmField
    val argument: Any?

    @JvmField
    var resumeLabel: Int = 0

    /**
     * The store goes into contextRef and the source into argument, the reverse of the parameter
     * order.
     */
    constructor(completion: sl0?, source: qn1, store: mu3) : super(2, completion) {
        taskIndex = 11
        contextRef = store
        argument = source
    }

    /**
     * The database is kept in contextRef and the entries list in argument; task 15 reads them back
     * in that order.
     */
    constructor(database: dx0, completion: sl0?, entries: List<*>) : super(2, completion) {
        taskIndex = 15
        contextRef = database
        argument = entries
    }

    constructor(taskIndex: Int, completion: sl0?, contextRef: Any?, argument: Any?) : super(2, completion) {
        this.taskIndex = taskIndex
        this.contextRef = contextRef
        this.argument = argument
    }

    /**
     * contextRef starts as null. For these tasks create fills it with the receiver value after
     * construction.
     */
    constructor(argument: Any?, completion: sl0?, taskIndex: Int) : super(2, completion) {
        this.taskIndex = taskIndex
        this.contextRef = null
        this.argument = argument
    }

    /**
     * For this task resumeLabel is preset to the request id. The body never suspends, so the value
     * is never used as a resume point.
     */
    constructor(host: ScriptSourceHost, requestId: Int, payload: JSONObject, completion: sl0?) : super(2, completion) {
        taskIndex = 24
        contextRef = host
        resumeLabel = requestId
        argument = payload
    }

    private fun queryFeatureSupport(result: Any?): Any? {
        val suspended = nn0.COROUTINE_SUSPENDED
        var value = result
        val supported = true
        when (resumeLabel) {
            0 -> {
                ne7.b(value)
                val session = (contextRef as d9).Y as o30
                val query = (argument as j20).a
                resumeLabel = 1
                // The provider is read under the session.c lock. A session whose d flag is set
                // fails with IllegalStateException before any query is sent.
                val provider: wy? = synchronized(session.c) {
                    if (session.d) {
                        throw IllegalStateException("Check failed.")
                    }
                    (session.a.w.get() as q00).d
                }
                // A missing provider reports an error through g.n instead of querying.
                if (provider == null) {
                    g.n("Required value was null.")
                    return null
                }
                value = provider.a(query, this)
                if (value === suspended) {
                    return suspended
                }
            }
            1 -> ne7.b(value)
            else -> {
                g.n("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        val request = argument as j20
        val outcome = value as gj0
        val code = outcome.a
        // The stream dump is built only when a37.e(3, "CXCP") is true; 3 is the Log.DEBUG level
        // used by Log.d below.
        if (a37.e(3, "CXCP")) {
            val streams = request.a.b as Iterable<b50>
            val described = ArrayList<Any?>(vf0.l(streams, 10))
            for (stream in streams) {
                val outputs = stream.a as Iterable<vb3>
                val sizes = ArrayList<Any?>(vf0.l(outputs, 10))
                for (output in outputs) {
                    sizes.add("size=" + output.a + ", format=" + za4.b(output.b) + ", dynamicRangeProfile" + output.e)
                }
                described.add(sizes)
            }
            Log.d(
                "CXCP",
                StringBuilder("FeatureCombinationQueryImpl#isSupported: result = ")
                    .append(if (code == 1) "SUPPORTED" else if (code == 2) "UNSUPPORTED" else "UNKNOWN")
                    .append(" for sessionParameters = ").append(request.a.g).append(" and streams = ").append(described)
                    .toString()
            )
        }
        // Only result code 1 maps to true. Code 2 and every other code, logged as UNKNOWN, return
        // false.
        return if (outcome.a != 1) false else supported
    }

    private fun fetchFeedbackThread(result: Any?): Any? {
        val activity = argument as FeedbackDetailActivity
        var value = result
        when (resumeLabel) {
            0 -> {
                ne7.b(value)
                // The device id is fetched only when fc4.D(activity.deviceId) holds, and it is
                // stored on the activity, so later requests skip the lookup.
                if (fc4.D(activity.deviceId)) {
                    val repo = activity.settingsRepo
                    contextRef = activity
                    resumeLabel = 1
                    value = repo.getDeviceId(this)
                    val suspended = nn0.COROUTINE_SUSPENDED
                    if (value === suspended) {
                        return suspended
                    }
                    activity.deviceId = value as String
                }
            }
            // On resume the activity comes from contextRef, which was set just before suspending.
            1 -> {
                val target = contextRef as FeedbackDetailActivity
                ne7.b(value)
                target.deviceId = value as String
            }
            else -> {
                g.n("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Both ids are URI-encoded before being put into the path and the query string.
        val device = Uri.encode(activity.deviceId)
        val query = "device_id=" + device
        val thread = Uri.encode(activity.threadId)
        return FeedbackApi.parseThread(FeedbackApi.request("GET", "/api/v1/feedback/threads/" + thread + "?" + query, null))
    }

    private fun submitFeedbackReply(result: Any?): Any? {
        val activity = contextRef as FeedbackDetailActivity
        val suspended = nn0.COROUTINE_SUSPENDED
        val label = resumeLabel
        var value = result
        if (label != 0 && label != 1) {
            g.n("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        if (label == 0) {
            ne7.b(value)
        }
        // The try covers the background reply call, so both network errors and API errors reach
        // the catch below.
        try {
            if (label == 1) {
                ne7.b(value)
            } else {
                // vy with tag 12 receives the reply text passed in as argument.
                val task = vy(12, null, activity, argument as String)
                resumeLabel = 1
                value = tw5.d(mu0.Z, task, this)
            }
            if (value !== suspended) {
                val thread = value as FeedbackThread
                (activity.binding.replyInput as TextInputEditText).setText("")
                activity.showThread(thread)
                Toast.makeText(activity, R.string.feedback_reply_ok, 0).show()
            }
        } catch (e: Exception) {
            // When the exception carries no message, the generic feedback_submit_failed string is
            // shown with Toast.LENGTH_LONG.
            val message = e.message ?: activity.getString(R.string.feedback_submit_failed)
            Toast.makeText(activity, message, 1).show()
            if (e is FeedbackApiException) {
                val status = e.statusCode
                // Only 4xx API errors reload the thread; for example, 409 refreshes and 500 does
                // not.
                if (status in 400 until 500) {
                    activity.refreshThread()
                }
            }
        } finally {
            // Only reset the form once the reply call has finished, not while it is suspended.
            if (value !== suspended) {
                // The sending flag and the button are reset on both success and failure, once the
                // call is no longer suspended.
                activity.sending = false
                (activity.binding.sendButton as MaterialButton).isEnabled = true
            }
        }
        return if (value === suspended) suspended else fx4.a
    }

    private fun resolveJsRequest(result: Any?): Any? {
        ne7.b(result)
        // For this task resumeLabel carries the JS request id; the body never suspends.
        (contextRef as ScriptSourceHost).webView().evaluateJavascript(
            "window.__lxResolveRequest(" + resumeLabel + ", true, " +
                JSONObject.quote((argument as JSONObject).toString()) + ")",
            null
        )
        return fx4.a
    }

    private fun syncAndRefreshData(result: Any?): Any? {
        val activity = contextRef as MainActivity
        val suspended = nn0.COROUTINE_SUSPENDED
        when (resumeLabel) {
            0 -> {
                ne7.b(result)
                val repo = activity.dataRepo
                val page = argument as PageInfo
                val url = page.url
                val title = page.title
                // An empty or blank title, as judged by fc4.D, is replaced by the page url before
                // saving.
                val resolvedTitle = if (fc4.D(title)) page.url else title
                // Label 1 resumes after the repository write and label 2 after the refresh on
                // ki2.a; the refresh always follows the write.
                resumeLabel = 1
                val runner = RepositoryRunner.shared
                val context: Context = repo.context
                if (runner.run(context, ou(repo, url, resolvedTitle, null, 0), this) === suspended) {
                    return suspended
                }
            }
            1 -> ne7.b(result)
            2 -> {
                ne7.b(result)
                return fx4.a
            }
            else -> {
                g.n("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        val main = ki2.a
        val refresh = lh2(activity, null, 0)
        resumeLabel = 2
        if (tw5.d(main, refresh, this) === suspended) {
            return suspended
        }
        return fx4.a
    }

    private fun applySettings(result: Any?): Any? {
        when (resumeLabel) {
            0 -> {
                ne7.b(result)
                val repo = (contextRef as MainActivity).settingsRepo
                val change = argument as SettingsUpdate
                resumeLabel = 1
                // The update result is ignored; the task finishes with Unit after the settings
                // write completes.
                val outcome = repo.update(change, this)
                val suspended = nn0.COROUTINE_SUSPENDED
                if (outcome === suspended) {
                    return suspended
                }
            }
            1 -> ne7.b(result)
            else -> {
                g.n("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return fx4.a
    }

    private fun runServiceAction(result: Any?): Any? {
        when (resumeLabel) {
            0 -> {
                ne7.b(result)
                val activity = contextRef as MainActivity
                val request = argument as DownloadRequest
                val url = request.url
                val contentLength = request.contentLength
                val mimeType = request.mimeType
                resumeLabel = 1
                // The content length and mime type from the request are passed through unchanged,
                // along with the url.
                val outcome = DownloadLauncher.start(activity, url, contentLength, mimeType, this)
                val suspended = nn0.COROUTINE_SUSPENDED
                if (outcome === suspended) {
                    return suspended
                }
            }
            1 -> ne7.b(result)
            else -> {
                g.n("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return fx4.a
    }

    /**
     * Each call builds a fresh task holding the same taskIndex, contextRef and argument. Tasks
     * built with the three-argument constructor take the receiver value as contextRef.
     */
    override fun create(value: Any?, completion: sl0): sl0 {
        val target = argument
        when (taskIndex) {
            0 -> return BrowserSuspendTask(0, completion, contextRef as Set<*>?, target as AdblockListsActivity)
            1 -> {
                val task = BrowserSuspendTask(target as fp, completion, 1)
                task.contextRef = value
                return task
            }
            2 -> {
                val task = BrowserSuspendTask(target as j78, completion, 2)
                task.contextRef = value
                return task
            }
            3 -> {
                val task = BrowserSuspendTask(target as rz, completion, 3)
                task.contextRef = value
                return task
            }
            4 -> {
                val task = BrowserSuspendTask(target as d00, completion, 4)
                task.contextRef = value
                return task
            }
            5 -> {
                val task = BrowserSuspendTask(target as o80, completion, 5)
                task.contextRef = value
                return task
            }
            6 -> {
                val task = BrowserSuspendTask(target as u80, completion, 6)
                task.contextRef = value
                return task
            }
            7 -> return BrowserSuspendTask(7, completion, contextRef as ChatGptActivity, target as g5)
            8 -> return BrowserSuspendTask(8, completion, contextRef as ChatGptActivity, target as ChatModel)
            9 -> return BrowserSuspendTask(9, completion, contextRef as eo1, target as eg3)
            10 -> return BrowserSuspendTask(10, completion, contextRef as eo1, target as fp3)
            11 -> {
                val store = contextRef as mu3
                return BrowserSuspendTask(completion, target as qn1, store)
            }
            12 -> return BrowserSuspendTask(12, completion, contextRef as xr0, target as xr2)
            13 -> return BrowserSuspendTask(13, completion, contextRef as eo1, target as kq0)
            14 -> {
                val task = BrowserSuspendTask(target as xr0, completion, 14)
                task.contextRef = value
                return task
            }
            15 -> return BrowserSuspendTask(contextRef as dx0, completion, target as List<*>)
            16 -> {
                val task = BrowserSuspendTask(target as DownloadsActivity, completion, 16)
                task.contextRef = value
                return task
            }
            17 -> return BrowserSuspendTask(17, completion, contextRef as EchDaemonService, target as String)
            18 -> return BrowserSuspendTask(18, completion, contextRef as EchDaemonService, target as m41)
            19 -> return BrowserSuspendTask(19, completion, contextRef as d9, target as j20)
            20 -> return BrowserSuspendTask(target as FeedbackActivity, completion, 20)
            21 -> return BrowserSuspendTask(target as FeedbackDetailActivity, completion, 21)
            22 -> return BrowserSuspendTask(22, completion, contextRef as FeedbackDetailActivity, target as String)
            23 -> {
                val task = BrowserSuspendTask(target as ScriptSourceHost, completion, 23)
                task.contextRef = value
                return task
            }
            // resumeLabel is copied into the new task because, for task 24, it holds the JS
            // request id, not a resume point.
            24 -> return BrowserSuspendTask(contextRef as ScriptSourceHost, resumeLabel, target as JSONObject, completion)
            25 -> return BrowserSuspendTask(25, completion, contextRef as MainActivity, target as PageInfo)
            26 -> return BrowserSuspendTask(26, completion, contextRef as MainActivity, target as SettingsUpdate)
            27 -> return BrowserSuspendTask(27, completion, contextRef as MainActivity, target as DownloadRequest)
            else -> return BrowserSuspendTask(target as MainActivity, completion, 28)
        }
    }

    /**
     * Every invocation runs on a new instance from create, so the state fields of this instance
     * are never advanced by invoke.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = fx4.a
        when (taskIndex) {
            // The receiver type cast here must match what create expects for the same taskIndex; a
            // wrong type fails the cast before the body runs.
            0 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            1 -> return (create(p1 as ui3, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            2 -> return (create(p1 as ui3, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            3 -> return (create(p1 as ui3, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            4 -> return (create(p1 as ui3, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            5 -> return (create(p1 as ui3, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            6 -> return (create(p1 as di1, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            7 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            8 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            9 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            10 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            11 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            12 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            13 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            14 -> return (create(p1 as xr2, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            15 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            16 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            17 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            18 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            19 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            20 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            21 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            22 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            23 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            // Task 24 discards the body's result and always returns Unit to its caller.
            24 -> {
                (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
                return unit
            }
            25 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            26 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            27 -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
            else -> return (create(p1 as mn0, p2 as sl0) as BrowserSuspendTask).invokeSuspend(unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (taskIndex) {
            0 -> {
                val unit = fx4.a
                val selected = contextRef as Set<*>?
                val activity = argument as AdblockListsActivity
                val suspended = nn0.COROUTINE_SUSPENDED
                val label = resumeLabel
                var value = result
                if (label != 0 && label != 1) {
                    g.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    ne7.b(value)
                }
                val outcome: AdblockUpdateResult = try {
                    if (label == 1) {
                        ne7.b(value)
                    } else {
                        val task = n6(0, null, activity, selected)
                        resumeLabel = 1
                        value = tw5.d(mu0.Z, task, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    value as AdblockUpdateResult
                } catch (e: Exception) {
                    // Report the requested lists, or every known list, as failed.
                    val empty = h71.X
                    val failed = if (selected != null) {
                        tf0.W(selected)
                    } else {
                        val lists = AdblockListCatalog.lists as Iterable<AdblockList>
                        val ids = ArrayList<Any?>(vf0.l(lists, 10))
                        for (list in lists) {
                            ids.add(list.id)
                        }
                        ids
                    }
                    AdblockUpdateResult(empty, empty, failed)
                }
                // A finishing activity gets no UI update or toast, but the update result is still
                // computed.
                if (!activity.isFinishing) {
                    activity.updating = false
                    activity.showProgress(false)
                    activity.renderLists()
                    val updated = outcome.updated
                    val failed = outcome.failed
                    val message: String
                    // Toast choice goes like this. Both updated and failed give the partial
                    // message. Only updated gives the updated count. Failed with nothing unchanged
                    // gives the failure message. Failed with some unchanged gives the partial
                    // message with updated 0. For example, updated=0, failed=2, unchanged=3 shows
                    // partial(0, 2).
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
                    // Toast duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(activity, message, 0).show()
                }
                return unit
            }
            1 -> {
                val suspended = nn0.COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        ne7.b(result)
                        val scope = contextRef as ui3
                        val tracker = argument as fp
                        val listener = ep(tracker, scope)
                        val constraint = tracker.a
                        synchronized(constraint.d) {
                            // A listener already in the set is ignored, so it is neither counted
                            // nor sent the current state a second time.
                            if ((constraint.f as LinkedHashSet<Any?>).add(listener)) {
                                // The first listener added triggers reading the initial state from
                                // constraint.d() and then constraint.g(). Later listeners reuse
                                // the cached state in constraint.e.
                                if ((constraint.f as LinkedHashSet<*>).size == 1) {
                                    constraint.e = constraint.d()
                                    xf2.f().c(uk0.a, constraint.javaClass.simpleName + ": initial state = " + constraint.e)
                                    constraint.g()
                                }
                                // Every newly added listener receives the current state at once,
                                // while still inside the lock.
                                listener.a(constraint.e)
                            }
                        }
                        // The q4 action built here is handed to fc7.a, so it is tied to the
                        // scope's lifetime when the task finishes or is cancelled.
                        val onClose = q4(argument as fp, listener, 1)
                        resumeLabel = 1
                        if (fc7.a(scope, onClose, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(result)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return fx4.a
            }
            2 -> {
                val source = argument as j78
                val threads = source.Z as el4
                val suspended = nn0.COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        ne7.b(result)
                        val scope = contextRef as ui3
                        val callback = xy(scope)
                        val manager = (source.Y as yj3).get() as CameraManager
                        // The Executor overload of registerAvailabilityCallback exists only from
                        // API 28; older devices get the Handler from threads.a().
                        if (Build.VERSION.SDK_INT >= 28) {
                            val executor = threads.j.getValue() as Executor
                            manager.registerAvailabilityCallback(executor, callback)
                        } else {
                            manager.registerAvailabilityCallback(callback, threads.a())
                        }
                        val onClose = q4(manager, callback, 2)
                        resumeLabel = 1
                        if (fc7.a(scope, onClose, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(result)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return fx4.a
            }
            3 -> {
                val source = argument as rz
                val threads = source.X
                val suspended = nn0.COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        ne7.b(result)
                        val scope = contextRef as ui3
                        val callback = pz(scope, source)
                        val sdk = Build.VERSION.SDK_INT
                        val manager = source.Z
                        if (sdk >= 28) {
                            manager.registerAvailabilityCallback(threads.g, callback)
                        } else {
                            manager.registerAvailabilityCallback(callback, threads.a())
                        }
                        val onClose = q4(source, callback, 3)
                        resumeLabel = 1
                        if (fc7.a(scope, onClose, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(result)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return fx4.a
            }
            4 -> {
                val suspended = nn0.COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        ne7.b(result)
                        val scope = contextRef as ui3
                        val callback = pz(argument as d00, scope)
                        val manager = (argument as d00).a.get() as CameraManager
                        // Unlike tasks 2 and 3, this path always uses the Handler overload,
                        // whatever the SDK level.
                        manager.registerAvailabilityCallback(callback, (argument as d00).b.a())
                        val source = argument as d00
                        // The cached ids are read under the source.f lock. When none are cached,
                        // source.d() is tried. When that is also null, nothing is emitted before
                        // waiting.
                        val cached = synchronized(source.f) {
                            source.g
                        }
                        val fallbackSource = argument as d00
                        if (cached != null) {
                            d00.e(scope, cached)
                        } else {
                            val ids = fallbackSource.d()
                            if (ids != null) {
                                d00.e(scope, ids)
                            }
                        }
                        val onClose = q4(manager, callback, 4)
                        resumeLabel = 1
                        if (fc7.a(scope, onClose, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(result)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return fx4.a
            }
            5 -> {
                val scope = contextRef as ui3
                val suspended = nn0.COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        ne7.b(result)
                        val source = argument as o80
                        // contextRef is cleared before suspending, so this task holds no reference
                        // to the scope while waiting on source.d.
                        contextRef = null
                        resumeLabel = 1
                        if (source.d(scope, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(result)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return fx4.a
            }
            6 -> {
                val collector = contextRef as di1
                val suspended = nn0.COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        ne7.b(result)
                        val source = argument as u80
                        // The collector is already captured in a local. Clearing the field keeps
                        // the suspended task from retaining it.
                        contextRef = null
                        resumeLabel = 1
                        if (source.h(collector, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(result)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return fx4.a
            }
            7 -> {
                val unit = fx4.a
                val activity = contextRef as ChatGptActivity
                val suspended = nn0.COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        ne7.b(result)
                        // Conversations are always reloaded first, whatever result came back.
                        resumeLabel = 1
                        if (activity.loadConversations(this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(result)
                    2 -> {
                        ne7.b(result)
                        return unit
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val activityResult = argument as g5
                // -1 is Activity.RESULT_OK. Any other result code only reloads the conversation
                // list.
                if (activityResult.X == -1) {
                    val data: Intent? = activityResult.Y
                    // A missing Intent or extra defaults to 0, and only ids above 0 open a
                    // conversation.
                    val conversationId: Long = if (data != null) {
                        data.getLongExtra("conversation_id", 0L)
                    } else {
                        0L
                    }
                    if (conversationId > 0L) {
                        resumeLabel = 2
                        if (activity.openConversation(conversationId, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return unit
            }
            8 -> {
                val unit = fx4.a
                val suspended = nn0.COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        ne7.b(result)
                        val repo = (contextRef as ChatGptActivity).settingsRepo
                        val name = (argument as ChatModel).name
                        resumeLabel = 1
                        // The model name is passed through fc4.b0 and then fc4.a0 with 64 before
                        // being written to the data store.
                        val trimmed = fc4.a0(64, fc4.b0(name).toString())
                        val edited = ub7.a(repo.dataStore as cr0, l34(trimmed, null, 0), this)
                        // A completed edit is mapped to Unit, so its return value is discarded.
                        if ((if (edited !== suspended) unit else edited) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(result)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return unit
            }
            9 -> {
                val suspended = nn0.COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        ne7.b(value)
                        val block = contextRef as eo1
                        val input = argument as eg3
                        resumeLabel = 1
                        // The block's own result is returned unchanged; tasks 10, 11, 13 and 15
                        // behave the same way.
                        value = block.invoke(input, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(value)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return value
            }
            10 -> {
                val suspended = nn0.COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        ne7.b(value)
                        val block = contextRef as eo1
                        // Only the X field of the fp3 argument is passed to the block.
                        val input = (argument as fp3).X
                        resumeLabel = 1
                        value = block.invoke(input, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(value)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return value
            }
            11 -> {
                val suspended = nn0.COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        ne7.b(value)
                        val store = contextRef as mu3
                        // The block given to store.q wraps both the source and the store; false is
                        // passed as the first argument.
                        val block = xp0(1, null, argument as qn1, store)
                        resumeLabel = 1
                        value = store.q(false, block, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(value)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return value
            }
            12 -> {
                val update = argument as xr2
                val store = contextRef as xr0
                val suspended = nn0.COROUTINE_SUSPENDED
                // The resume labels mean this: 1 and 3 return the transform result as is, and 2
                // resumes after store.f before running the transform.
                when (resumeLabel) {
                    0 -> {
                        ne7.b(result)
                        val state = store.h.K() as aa4
                        // If the current state is kq0, the transform runs at once under label 1
                        // and its result is returned unchanged.
                        if (state is kq0) {
                            val transform = update.a
                            val callerContext = update.d
                            resumeLabel = 1
                            return store.c().b(vr0(store, callerContext, transform, null), this)
                        }
                        // Any state other than mm3 or tw4 ends here. A kh1 rethrows its stored
                        // cause, a z33 reports an internal error, and anything else goes to g.b().
                        if (state !is mm3 && state !is tw4) {
                            if (state is kh1) {
                                throw state.b
                            }
                            if (state is z33) {
                                g.n("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                            } else {
                                g.b()
                            }
                            return null
                        }
                        // The update proceeds only when the current state is the very instance
                        // captured in update.c; identity is compared, not equality.
                        if (state !== update.c) {
                            throw (state as mm3).b
                        }
                        // After store.f completes, the transform runs under label 3, the same way
                        // as the kq0 path.
                        resumeLabel = 2
                        if (store.f(this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        ne7.b(result)
                        return result
                    }
                    2 -> ne7.b(result)
                    3 -> {
                        ne7.b(result)
                        return result
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val transform = update.a
                val callerContext = update.d
                resumeLabel = 3
                return store.c().b(vr0(store, callerContext, transform, null), this)
            }
            13 -> {
                val suspended = nn0.COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        ne7.b(value)
                        val block = contextRef as eo1
                        val input = (argument as kq0).b
                        resumeLabel = 1
                        value = block.invoke(input, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(value)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return value
            }
            14 -> {
                val suspended = nn0.COROUTINE_SUSPENDED
                when (resumeLabel) {
                    0 -> {
                        ne7.b(result)
                        val update = contextRef as xr2
                        val store = argument as xr0
                        resumeLabel = 1
                        // The xr2 update arrives as the receiver and is handed to store.d, which
                        // resumes under label 1.
                        if (store.d(update, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(result)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return fx4.a
            }
            15 -> {
                val suspended = nn0.COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        ne7.b(value)
                        // The query is built from the entries list and is awaited only once; its
                        // result is returned as is.
                        val query = (contextRef as dx0).j().f(argument as List<*>)
                        resumeLabel = 1
                        value = (query as lh0).f(this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> ne7.b(value)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return value
            }
            16 -> {
                val activity = argument as DownloadsActivity
                val scope = contextRef as mn0
                val suspended = nn0.COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        ne7.b(value)
                        if (!mh6.e(scope)) {
                            activity.pollJob = null
                            return fx4.a
                        }
                        // The scope is written back before each suspension so that label 1 and
                        // label 2 resume with the same value read at the top.
                        contextRef = scope
                        resumeLabel = 1
                        if (uj6.a(400L, this) === suspended) {
                            return suspended
                        }
                        val load = t40(2, null, 1)
                        contextRef = scope
                        resumeLabel = 2
                        value = tw5.d(mu0.Z, load, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    // Label 1 resumes after the 400 ms delay and goes straight to the reload.
                    // Label 2 resumes with the reloaded list in value.
                    1 -> {
                        ne7.b(value)
                        val load = t40(2, null, 1)
                        contextRef = scope
                        resumeLabel = 2
                        value = tw5.d(mu0.Z, load, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    2 -> ne7.b(value)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Reload the list every 400 ms while the first queued or running download keeps the scope busy.
                while (true) {
                    val downloads = value as List<DownloadEntity>?
                    activity.downloads = downloads
                    activity.renderDownloads()
                    activity.updateEmptyView()
                    // Only a non-null empty list ends polling here.
                    if (downloads != null && downloads.isEmpty()) {
                        activity.pollJob = null
                        return fx4.a
                    }
                    var pollAgain = false
                    for (entity in downloads as List<DownloadEntity>) {
                        if (entity.status != "queued" && entity.status != "running") {
                            continue
                        }
                        // Only the first queued or running entry is examined. Its presence plus
                        // mh6.e(scope) decides whether another round follows.
                        pollAgain = mh6.e(scope)
                        break
                    }
                    if (!pollAgain) {
                        activity.pollJob = null
                        return fx4.a
                    }
                    contextRef = scope
                    resumeLabel = 1
                    if (uj6.a(400L, this) === suspended) {
                        return suspended
                    }
                    val load = t40(2, null, 1)
                    contextRef = scope
                    resumeLabel = 2
                    value = tw5.d(mu0.Z, load, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
            }
            17 -> {
                val suspended = nn0.COROUTINE_SUSPENDED
                val label = resumeLabel
                if (label != 0 && label != 1) {
                    g.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    ne7.b(result)
                }
                val service = contextRef as EchDaemonService
                try {
                    if (label == 1) {
                        ne7.b(result)
                    } else {
                        val start = k41(contextRef as EchDaemonService, argument as String, null, 0)
                        resumeLabel = 1
                        if (tw5.d(mu0.Z, start, this) === suspended) {
                            return suspended
                        }
                    }
                    // State is refreshed after both a successful and a failed start, but never
                    // once the service reports stopped.
                    if (!service.stopped) {
                        service.refreshState()
                    }
                } catch (e: CancellationException) {
                    // This catch must stay ahead of the Exception catch; otherwise cancelling the
                    // start would be logged and followed by refreshState.
                    throw e
                } catch (e: Exception) {
                    Log.e("EchDaemon", "\u542f\u52a8 ech \u5931\u8d25", e)
                    if (!service.stopped) {
                        service.refreshState()
                    }
                }
                return fx4.a
            }
            18 -> {
                val unit = fx4.a
                val suspended = nn0.COROUTINE_SUSPENDED
                val label = resumeLabel
                // Task 18 has four resume points. Label 0 starts the port probe, 1 resumes after
                // it, and 2 and 3 resume after the ready or restart step. Labels 2 and 3 both land
                // in the final branch, which only checks the result and refreshes state.
                if (label < 0 || label > 3) {
                    g.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    ne7.b(result)
                }
                val service = contextRef as EchDaemonService
                try {
                    if (label == 0 || label == 1) {
                        var value = result
                        if (label == 1) {
                            ne7.b(value)
                        } else {
                            resumeLabel = 1
                            value = tw5.d(mu0.Z, q41(400L, service, null), this)
                            if (value === suspended) {
                                return suspended
                            }
                        }
                        // The probe result is a Boolean from q41 started with 400L; false means
                        // the port did not answer.
                        val portReady = value as Boolean
                        if (service.stopped) {
                            return unit
                        }
                        // There are three outcomes here. If the process has exited, the proxy is
                        // reapplied and l41 runs in mode 1 under label 3. If the process is alive
                        // but the port is not ready, m41 is re-posted after 1000 ms and the task
                        // ends. If the port is ready, l41 runs in mode 0 under label 2.
                        if (!portReady || !ProcessUtils.isAlive(EchDaemonService.process)) {
                            if (!ProcessUtils.isAlive(EchDaemonService.process)) {
                                Log.w(
                                    "EchDaemon",
                                    "\u4ee3\u7406\u53e3\u63a2\u6d4b\u671f\u95f4 ech \u5df2\u9000\u51fa\uff0c\u91cd\u65b0\u62c9\u8d77"
                                )
                                val appContext: Context = service.applicationContext
                                EchProxy.apply(appContext)
                                val restart = l41(service, null, 1)
                                resumeLabel = 3
                                if (tw5.d(mu0.Z, restart, this) === suspended) {
                                    return suspended
                                }
                            } else {
                                service.handler.postDelayed(argument as m41, 1000L)
                                return unit
                            }
                        } else {
                            val appContext: Context = service.applicationContext
                            EchProxy.apply(appContext)
                            val ready = l41(service, null, 0)
                            resumeLabel = 2
                            if (tw5.d(mu0.Z, ready, this) === suspended) {
                                return suspended
                            }
                        }
                    } else {
                        ne7.b(result)
                    }
                    if (!service.stopped) {
                        service.refreshState()
                    }
                    return unit
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("EchDaemon", "\u8f6e\u8be2\u4ee3\u7406\u7aef\u53e3\u5931\u8d25", e)
                    // Any other failure in the probe or in the follow-up step retries the whole
                    // poll 1000 ms later through the same m41 runnable.
                    service.handler.postDelayed(argument as m41, 1000L)
                    return unit
                }
            }
            19 -> return queryFeatureSupport(result)
            20 -> {
                val activity = argument as FeedbackActivity
                val suspended = nn0.COROUTINE_SUSPENDED
                var value = result
                when (resumeLabel) {
                    0 -> {
                        ne7.b(value)
                        // This is the same lazy device-id lookup as in task 21. It keeps the
                        // resolved id on the activity.
                        if (fc4.D(activity.deviceId)) {
                            val repo = activity.settingsRepo
                            contextRef = activity
                            resumeLabel = 1
                            value = repo.getDeviceId(this)
                            if (value === suspended) {
                                return suspended
                            }
                            activity.deviceId = value as String
                        }
                    }
                    1 -> {
                        val target = contextRef as FeedbackActivity
                        ne7.b(value)
                        target.deviceId = value as String
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val device = Uri.encode(activity.deviceId)
                val response = FeedbackApi.request("GET", "/api/v1/feedback/threads?" + ("device_id=" + device), null)
                // A response without an items array is treated as an empty page.
                var items = response.optJSONArray("items")
                if (items == null) {
                    items = JSONArray()
                }
                val builder = uf0.c()
                val length = items.length()
                var index = 0
                while (index < length) {
                    val item = items.optJSONObject(index)
                    // Entries that are not JSON objects are skipped instead of failing the page.
                    if (item != null) {
                        builder.add(FeedbackApi.parseThread(item))
                    }
                    index++
                }
                val threads = uf0.b(builder)
                // total falls back to the parsed thread count; for example, three items and no
                // total give total = 3.
                return FeedbackThreadPage(threads, response.optInt("total", threads.a()))
            }
            21 -> return fetchFeedbackThread(result)
            22 -> return submitFeedbackReply(result)
            23 -> {
                val suspended = nn0.COROUTINE_SUSPENDED
                val label = resumeLabel
                var value = result
                if (label != 0 && label != 1) {
                    g.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                var outcome: Any?
                if (label == 0) {
                    ne7.b(value)
                }
                try {
                    if (label == 1) {
                        ne7.b(value)
                    } else {
                        val host = argument as ScriptSourceHost
                        val load = s4(host, null, 8)
                        contextRef = null
                        resumeLabel = 1
                        // The load runs through ym7.b with a 15000 ms bound. contextRef is cleared
                        // first because this body never reads it.
                        value = ym7.b(15000L, load, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    outcome = value as List<*>
                } catch (e: Throwable) {
                    outcome = lt3(e)
                }
                // Any failure or timeout yields an empty list.
                val empty = h71.X
                if (outcome is lt3) {
                    outcome = empty
                }
                return outcome
            }
            24 -> return resolveJsRequest(result)
            25 -> return syncAndRefreshData(result)
            26 -> return applySettings(result)
            27 -> return runServiceAction(result)
            else -> {
                val activity = argument as MainActivity
                val suspended = nn0.COROUTINE_SUSPENDED
                var value = result
                val target: MainActivity
                when (resumeLabel) {
                    0 -> {
                        ne7.b(value)
                        val repo = activity.settingsRepo
                        val settingsFlow = repo.settingsFlow as li1
                        contextRef = activity
                        resumeLabel = 1
                        // The first value from settingsFlow is awaited. Label 1 resumes with it
                        // and takes the activity back from contextRef.
                        value = tr6.a(settingsFlow, this)
                        if (value === suspended) {
                            return suspended
                        }
                        target = activity
                    }
                    1 -> {
                        target = contextRef as MainActivity
                        ne7.b(value)
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                target.settings = value as BrowserSettings
                // onSettingsLoaded runs only after the settings field is set.
                activity.onSettingsLoaded()
                return fx4.a
            }
        }
    }
}
