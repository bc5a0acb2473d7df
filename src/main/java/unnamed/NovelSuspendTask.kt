/*
 * Runs twenty coroutine bodies from one SuspendLambda class. invoke copies the task through
 * create, which keeps caseIndex, arg and param and, for some cases, stores invoke's first argument
 * in state; invokeSuspend then picks the body by caseIndex. Each body is a state machine keyed by
 * label. Before a suspending call it saves the locals it needs into state or arg, advances label
 * and returns COROUTINE_SUSPENDED if the call suspends; the resumed run receives the call's result
 * through outcome. The bodies cover novel reader view-model updates, per-source search,
 * table-observation syncing, work-spec constraint and worker start paths, a processing queue,
 * secure DNS switching, and translation settings and timeouts.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.preferences.core.MutablePreferences
import androidx.lifecycle.Lifecycle
import androidx.work.impl.model.WorkSpec
import com.renviro.app.MainActivity
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.app.data.novel.NovelSourceEntity
import com.renviro.browser.R
import com.renviro.novel.NovelEngine
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Several suspend lambdas sharing one class; [caseIndex] selects the body that runs.
 */
internal class NovelSuspendTask(
    val caseIndex: Int,
    completion: Continuation<Any?>?,
    var arg: Any?,
    val param: Any?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resume point of the running body: 0 on first entry, then 1, or 2 for some bodies, after each
     * suspending call. Any other value reaches the g.n branch, which returns null.
     */
    var label = 0
    /**
     * Per-body slot. It holds invoke's first argument for the cases that create copies it into, or
     * a value from a constructor, and is overwritten with locals that must survive a suspension,
     * such as a connection, a lock holder, a request or a deferred.
     */
    var state: Any? = null

    /**
     * Used by cases 9, 13 and 17, which start with only param; arg stays null until a body stores
     * a suspension-surviving value in it.
     */
    constructor(param: Any?, completion: Continuation<Any?>?, caseIndex: Int) :
        this(caseIndex, completion, null, param)

    /**
     * Used by cases 12, 14, 15, 16, 18 and the default case. Here state carries a captured object
     * (host, settings, controller, tracker or wrapper) that create passes through unchanged.
     */
    constructor(state: Any?, arg: Any?, param: Any?, completion: Continuation<Any?>?, caseIndex: Int) :
        this(caseIndex, completion, arg, param) {
        this.state = state
    }

    /**
     * Used by cases 4 and 6: the view model becomes arg, and state keeps the book source (case 4)
     * or the book (case 6).
     */
    constructor(
        viewModel: NovelReaderViewModel?,
        state: Any?,
        param: Any?,
        completion: Continuation<Any?>?,
        caseIndex: Int
    ) : this(caseIndex, completion, viewModel, param) {
        this.state = state
    }

    /** Runs a suspending call with this task as its continuation; COROUTINE_SUSPENDED while it waits. */
    private fun call(block: suspend () -> Any?): Any? = block.startCoroutineUninterceptedOrReturn(this)

    /**
     * Body of case 17. It awaits connection.a and returns Unit at once when that yields true.
     * Otherwise it takes the y83 lock, computes per-table operations and, if there are any, runs
     * c83 through connection.d with rr4.IMMEDIATE, then clears f and unlocks. The lock stays held
     * across the label 2 suspension, so arg keeps the lock and state keeps the y83 holder for the
     * resumed run.
     */
    private fun resultProbe(result: Any?): Any? {
        val lock: ReentrantLock
        val states: y83
        // Resumed after connection.d: the lock and holder are read back from arg and state. If
        // ne7.b throws on the result, f is cleared and the lock released before rethrowing, so the
        // lock never stays held on failure.
        if (label == 2) {
            lock = arg as ReentrantLock
            states = state as y83
            try {
                ne7.b(result)
            } catch (e: Throwable) {
                states.f = false
                lock.unlock()
                throw e
            }
        } else {
            val connection: sr4
            val inTransaction: Any?
            when (label) {
                0 -> {
                    ne7.b(result)
                    // On first entry state holds invoke's first argument, copied in by create; it
                    // is reassigned so the label 1 branch can recover the connection.
                    connection = state as sr4
                    state = connection
                    label = 1
                    inTransaction = connection.a(this)
                    if (inTransaction === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                1 -> {
                    connection = state as sr4
                    ne7.b(result)
                    inTransaction = result
                }
                else -> {
                    g.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            // A true answer from connection.a ends the body without taking the lock or syncing
            // anything.
            if (inTransaction as Boolean) return Unit
            val tracker = param as yt4
            states = tracker.h
            lock = states.e
            // Held until the body ends, including across the sync suspension; every exit path
            // below clears f and unlocks first.
            lock.lock()
            // Work out which tables changed between observed and unobserved since the last sync.
            val operations: Array<x83?>? = try {
                states.f = true
                val tableLock = states.a
                tableLock.lock()
                try {
                    // The d flag gates the comparison. It is cleared under tableLock, so a later
                    // pass computes nothing unless d is set again.
                    if (states.d) {
                        states.d = false
                        val length = states.b.size
                        val ops = arrayOfNulls<x83>(length)
                        var changed = false
                        for (i in 0 until length) {
                            // A table counts as observed when its count b[i] is positive, and c[i]
                            // remembers the last synced state. Example: b = [2, 0] with c =
                            // [false, true] yields ops [ADD, REMOVE] and leaves c as [true,
                            // false]. Where the two states already agree the op is NO_OP.
                            val observed = states.b[i] > 0L
                            val flags = states.c
                            if (observed != flags[i]) {
                                flags[i] = observed
                                ops[i] = if (observed) x83.ADD else x83.REMOVE
                                changed = true
                            } else {
                                ops[i] = x83.NO_OP
                            }
                        }
                        // If no entry changed, the array is replaced by null and the sync is
                        // skipped entirely.
                        if (changed) ops else null
                    } else {
                        null
                    }
                } finally {
                    tableLock.unlock()
                }
            } catch (e: Throwable) {
                lock.unlock()
                throw e
            }
            try {
                if (operations != null && operations.isNotEmpty()) {
                    // state and arg are saved before connection.d so the label 2 branch can clear
                    // f and release the same lock.
                    val sync = c83(operations, tracker, connection, null)
                    state = states
                    arg = lock
                    label = 2
                    if (connection.d(rr4.IMMEDIATE, sync, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
            } catch (e: Throwable) {
                states.f = false
                lock.unlock()
                throw e
            }
        }
        states.f = false
        lock.unlock()
        return Unit
    }

    /**
     * Body of case 18. It keeps the controllers from list a of the rr3 in state whose a accepts
     * the work spec in arg, maps each one to its b flow for spec.j, and joins the flows through
     * mr0 and go2.a. The joined flow is then collected into a yy sink built from param.
     */
    private fun rejectorProbe(result: Any?): Any? {
        val spec = arg as WorkSpec
        when (label) {
            0 -> {
                ne7.b(result)
                val tracker = state as rr3
                // Combine the flows of all controllers that constrain this work spec.
                val flows = (tracker.a as List<*>)
                    .filter { (it as sk0).a(spec) }
                    .map { (it as sk0).b(spec.j) }
                val combined = go2.a(mr0((tf0.W(flows) as Collection<ci1>).toTypedArray(), 4))
                val sink = yy(param as ha3, spec, 5)
                label = 1
                // call starts the collection with this task as continuation; a resume arrives at
                // label 1 only to check the result before returning Unit.
                if (call { combined.collect(sink) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            1 -> ne7.b(result)
            else -> {
                g.n("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return Unit
    }

    /**
     * Builds the fresh instance that invoke runs, copying caseIndex, arg and param with label back
     * at 0. Here completion is invoke's first argument: it becomes state for cases 0, 2, 3, 7, 9,
     * 10, 11 and 17. Cases 4, 6, 12, 14–16, 18 and the default carry the current state over
     * instead, and cases 1, 5, 8 and 13 start with state null.
     */
    override fun create(completion: Any?, sl: Continuation<*>): Continuation<Unit> {
        val next = sl as Continuation<Any?>
        val instance = when (caseIndex) {
            0 -> NovelSuspendTask(0, next, arg, param).also { it.state = completion }
            1 -> NovelSuspendTask(1, next, arg, param)
            2 -> NovelSuspendTask(2, next, arg, param).also { it.state = completion }
            3 -> NovelSuspendTask(3, next, arg, param).also { it.state = completion }
            4 -> NovelSuspendTask(arg as NovelReaderViewModel?, state, param, next, 4)
            5 -> NovelSuspendTask(5, next, arg, param)
            6 -> NovelSuspendTask(arg as NovelReaderViewModel?, state, param, next, 6)
            7 -> NovelSuspendTask(7, next, arg, param).also { it.state = completion }
            8 -> NovelSuspendTask(8, next, arg, param)
            9 -> NovelSuspendTask(param, next, 9).also { it.state = completion }
            10 -> NovelSuspendTask(10, next, arg, param).also { it.state = completion }
            11 -> NovelSuspendTask(11, next, arg, param).also { it.state = completion }
            12 -> NovelSuspendTask(state, arg, param, next, 12)
            13 -> NovelSuspendTask(param, next, 13)
            14 -> NovelSuspendTask(state, arg, param, next, 14)
            15 -> NovelSuspendTask(state, arg, param, next, 15)
            16 -> NovelSuspendTask(state, arg, param, next, 16)
            17 -> NovelSuspendTask(param, next, 17).also { it.state = completion }
            18 -> NovelSuspendTask(state, arg, param, next, 18)
            else -> NovelSuspendTask(state, arg, param, next, 19)
        }
        return instance as Continuation<Unit>
    }

    /**
     * Starts a new run: the copy from create executes invokeSuspend with a successful Unit result,
     * so every run begins in its label 0 branch.
     */
    override fun invoke(completion: Any?, sl: Any?): Any? =
        (create(completion, sl as Continuation<Any?>) as NovelSuspendTask).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        // Raw value held by the Result: Unit on first entry, or the outcome a suspended call
        // resumed with.
        val d: Any? = outcome.value
        // Each branch returns Unit, a computed value, COROUTINE_SUSPENDED while waiting, or null
        // from the g.n branch.
        return when (caseIndex) {
            // Loads source data through ViewModelIoTask 29 and stores the sources on the view
            // model, then logs their count and names. It pushes keywords, count and groups into
            // uiState and finally launches ViewModelLaunchTask 2 in the scope kept in state.
            0 -> {
                val vm = arg as NovelReaderViewModel
                val scope = state as mn0
                val loaded: Any?
                when (label) {
                    0 -> {
                        ne7.b(d)
                        val task = ViewModelIoTask(vm, null, 29)
                        state = scope
                        label = 1
                        // If tw5.d suspends, the body returns here and re-enters at label 1 with
                        // the loaded value in outcome; the scope was saved to state beforehand.
                        loaded = tw5.d(mu0.Z, task, this)
                        if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        ne7.b(d)
                        loaded = d
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val result = loaded as SourceLoadResult
                vm.bookSources = result.sources
                val size = vm.bookSources.size
                val names = (vm.bookSources as Iterable<BookSource>).map { it.bookSourceName }
                Log.i("NovelSearch", "enabled sources=$size $names")
                val flow = vm.uiState
                val defaults = param as List<*>
                // Retries while flow.h(current, copy) returns false, rebuilding the copy from a
                // freshly read value each time. Empty stored keywords fall back to the defaults in
                // param: with no saved keywords and defaults [a, b], the state receives [a, b].
                do {
                    val current = flow.i()
                    val ui = current as NovelUiState
                    val keywords = result.keywords
                } while (!flow.h(
                        current,
                        NovelUiState.copyWith(
                            ui, null, if (keywords.isEmpty()) defaults else keywords, null, vm.bookSources.size,
                            null, false, null, false, result.groups, result.activeGroup, false, null, null, null,
                            null, 0, null, false, null, false, null, false, null, false, 0, 0.0f, null, null, null,
                            0.0f, null, false, null, null, null, null, -779, 15
                        )
                    )
                )
                // Launched only after uiState already holds the loaded sources.
                tw5.c(scope, mu0.Z, null, ViewModelLaunchTask(2, null, vm), 2)
                Unit
            }
            // Deletes the source identified by the string in param through DeleteSourceTask. It
            // then replaces bookSources and writes the remaining entities, mapped by toSourceItem,
            // into uiState.
            1 -> {
                val vm = arg as NovelReaderViewModel
                val appContext: Context
                val loaded: Any?
                when (label) {
                    0 -> {
                        ne7.b(d)
                        appContext = vm.context
                        val task = DeleteSourceTask(vm, param as String, null)
                        // The context is saved in state because the resumed run needs it for the
                        // deleted notice; on resume it is read back as an Application.
                        state = appContext
                        label = 1
                        loaded = tw5.d(mu0.Z, task, this)
                        if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        appContext = state as Application
                        ne7.b(d)
                        loaded = d
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val result = loaded as SourceDeleteResult
                vm.bookSources = result.sources
                val flow = vm.uiState
                // The notice becomes novel_source_deleted only when result.deleted is true;
                // otherwise the current notice is kept.
                do {
                    val current = flow.i()
                    val ui = current as NovelUiState
                    val items = (result.entities as Iterable<NovelSourceEntity>).map {
                        NovelReaderViewModel.toSourceItem(it)
                    }
                } while (!flow.h(
                        current,
                        NovelUiState.copyWith(
                            ui, null, null, null, result.sources.size, null, false, null, false, result.groups,
                            result.activeGroup, false, null,
                            if (result.deleted) appContext.getString(R.string.novel_source_deleted) else ui.notice,
                            null, null, 0, null, false, null, false, null, false, null, false, 0, 0.0f, null, null,
                            null, 0.0f, null, false, items, null, null, null, -4873, 14
                        )
                    )
                )
                Unit
            }
            // Searches one source for the keyword in param through NovelEngine.search. It keeps
            // the SearchBook entries for which nc4.n(name, keyword, true) or fc4.s(name, keyword,
            // true) holds and returns that filtered list.
            2 -> {
                if (label != 0 && label != 1) {
                    g.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                var found: Any?
                if (label == 0) {
                    ne7.b(d)
                }
                val source = arg as BookSource
                val keyword = param as String
                // Any Throwable from the search, whether thrown directly or delivered on resume,
                // is caught and wrapped in lt3.
                found = try {
                    val raw: Any?
                    if (label == 1) {
                        ne7.b(d)
                        raw = d
                    } else {
                        // create put invoke's first argument into state, but this body does not
                        // read it, so it is cleared before suspending.
                        state = null
                        label = 1
                        raw = call { NovelEngine.search(source, keyword) }
                        if (raw === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    raw as List<*>
                } catch (e: Throwable) {
                    lt3(e)
                }
                // A wrapped failure is replaced by h71.X, so the filter below runs on h71.X
                // instead of on the lt3.
                if (found is lt3) {
                    found = h71.X
                }
                (found as Iterable<*>).filter {
                    val book = it as SearchBook
                    nc4.n(book.name, keyword, true) || fc4.s(book.name, keyword, true)
                }
            }
            // Starts one case-2 search per source in arg through tw5.a on the scope in state. It
            // hands the resulting job list to iv5.a and passes the awaited results to vf0.m as
            // this body's value.
            3 -> {
                val loaded: Any?
                when (label) {
                    0 -> {
                        ne7.b(d)
                        val scope = state as mn0
                        val sources = arg as ArrayList<*>
                        val keyword = param as String
                        val jobs = sources.map {
                            // Each child is a case-2 task with no completion and copies of the
                            // source and keyword; jobs follow the order of the source list.
                            tw5.a(scope, null, NovelSuspendTask(2, null, it as BookSource, keyword), 3)
                        }
                        state = null
                        label = 1
                        loaded = iv5.a(jobs, this)
                        if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        ne7.b(d)
                        loaded = d
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                vf0.m(loaded as Iterable<*>)
            }
            // Opens a book. First it copies uiState with a true flag argument, then loads details
            // through LoadBookDetailTask. On success it moves to NovelPage.DETAIL with book,
            // chapters, shelf state and a fresh CacheStatus; on a non-cancellation exception it
            // copies the state with that flag false and a message.
            4 -> {
                val vm = arg as NovelReaderViewModel
                val flow = vm.uiState
                if (label != 0 && label != 1) {
                    g.n("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // Only the first entry performs the initial update; a resumed run goes straight to
                // reading the loaded result.
                if (label == 0) {
                    ne7.b(d)
                    do {
                        val current = flow.i()
                    } while (!flow.h(
                            current,
                            NovelUiState.copyWith(
                                current as NovelUiState, null, null, null, 0, null, true, null, false, null, null,
                                false, null, null, null, null, 0, null, false, null, false, null, false, null, false, 0,
                                0.0f, null, null, null, 0.0f, null, false, null, null, null, null, -2081, 15
                            )
                        )
                    )
                }
                val failure: Exception = try {
                    val loaded: Any?
                    if (label == 1) {
                        ne7.b(d)
                        loaded = d
                    } else {
                        val task = LoadBookDetailTask(state as BookSource, param as SearchBook, vm, null)
                        label = 1
                        loaded = tw5.d(mu0.Z, task, this)
                        if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    val result = loaded as BookDetailResult
                    val book = result.book
                    val chapters = result.chapters
                    val shelfEntity = result.shelfEntity
                    val inShelf = result.inShelf
                    do {
                        val current = flow.i()
                        val ui = current as NovelUiState
                        val page = NovelPage.DETAIL
                        // A shelved book passes its saved chapterIndex through xc7.d with 0 and a
                        // bound from uf0.e, and a negative bound is raised to 0 first. A book not
                        // on the shelf starts at chapter 0.
                        val chapterIndex = if (shelfEntity != null) {
                            var last = uf0.e(chapters)
                            if (last < 0) {
                                last = 0
                            }
                            xc7.d(shelfEntity.chapterIndex, 0, last)
                        } else {
                            0
                        }
                        val empty = h71.X
                        val cacheStatus = CacheStatus()
                    } while (!flow.h(
                            current,
                            NovelUiState.copyWith(
                                ui, page, null, null, 0, null, false, null, false, null, null, inShelf, null, null,
                                book, chapters, chapterIndex, empty, false, null, false, null, false, null, false, 0,
                                0.0f, null, null, null, 0.0f, null, false, null, cacheStatus, null, null, -123938, 13
                            )
                        )
                    )
                    // Runs after the DETAIL state is published, so any later cache update sees
                    // this book as the shown one.
                    vm.updateCacheStatus(book, chapters)
                    return Unit
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    e
                }
                do {
                    val current = flow.i()
                    // A null exception message falls back to the novel_load_failed string.
                    var message = failure.message
                    if (message == null) {
                        message = vm.context.getString(R.string.novel_load_failed)
                    }
                } while (!flow.h(
                        current,
                        NovelUiState.copyWith(
                            current as NovelUiState, null, null, null, 0, null, false, null, false, null, null,
                            false, message, null, null, null, 0, null, false, null, false, null, false, null, false,
                            0, 0.0f, null, null, null, 0.0f, null, false, null, null, null, null, -2081, 15
                        )
                    )
                )
                Unit
            }
            // Builds a request from the shelf entry's bookUrl with ef2 on the repository context,
            // then looks the book up through findShelfBook by URL and origin. It returns jc3 built
            // from the request and a flag that is true when the lookup gave a non-null result.
            5 -> {
                val entity = param as NovelShelfEntity
                val bookUrl = entity.bookUrl
                val repository = (arg as NovelReaderViewModel).repository
                val request: df2
                val found: Any?
                when (label) {
                    0 -> {
                        ne7.b(d)
                        // requireNonNull throws before any lookup if the repository context is
                        // null.
                        request = ef2(Objects.requireNonNull(repository.context as Context)).a(bookUrl)
                        val origin = entity.origin
                        // The request is kept in state because it must survive the findShelfBook
                        // suspension.
                        state = request
                        label = 1
                        found = repository.findShelfBook(bookUrl, origin, this)
                        if (found === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        request = state as df2
                        ne7.b(d)
                        found = d
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                jc3(request, found != null)
            }
            // Counts cached chapters for the book in state through CountCachedChaptersTask. It
            // writes a new CacheStatus into uiState only while the shown book has the same
            // bookUrl.
            6 -> {
                val chapters = param as List<*>
                val book = state as Book
                val counted: Any?
                when (label) {
                    0 -> {
                        ne7.b(d)
                        val task = CountCachedChaptersTask(book, chapters, null, 0)
                        label = 1
                        counted = tw5.d(mu0.Z, task, this)
                        if (counted === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        ne7.b(d)
                        counted = d
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val cachedCount = (counted as Number).toInt()
                val flow = (arg as NovelReaderViewModel).uiState
                do {
                    val current = flow.i()
                    var next = current as NovelUiState
                    val shown = next.book
                    // If another book is shown, next stays equal to current and flow.h receives
                    // the unchanged value. The running flag carries over only when the existing
                    // status is running for this URL; for example, a status running for a
                    // different URL gives false.
                    if (shown?.bookUrl == book.bookUrl) {
                        val size = chapters.size
                        val status = next.cacheStatus
                        val running = status.running && status.bookUrl == book.bookUrl
                        next = NovelUiState.copyWith(
                            next, null, null, null, 0, null, false, null, false, null, null, false, null,
                            null, null, null, 0, null, false, null, false, null, false, null, false, 0,
                            0.0f, null, null, null, 0.0f, null, false, null,
                            CacheStatus(book.bookUrl, cachedCount, size, running), null, null, -1, 13
                        )
                    }
                } while (!flow.h(current, next))
                Unit
            }
            // Handles one emitted camera list, kept in state. Updates are ignored while l0 is
            // false. Once X is false, each set goes straight to source.d. While X is still true,
            // the set instead triggers source.a's query, awaited through r27.a, and X is cleared
            // only after that query, so the query path runs once.
            7 -> {
                val firstSet = param as cp3
                val source = arg as lj
                when (label) {
                    0 -> {
                        ne7.b(d)
                        val cameras = state as List<*>
                        Log.d("PipePresenceSrc", "Flow emitted new camera set: " + cameras.joinToString())
                        if (!(source.l0 as AtomicBoolean).get()) {
                            fw5.a(Log.d("PipePresenceSrc", "Ignoring camera update because monitoring is stopped."))
                            return Unit
                        }
                        if (!firstSet.X) {
                            source.d(cameras, null)
                            return Unit
                        }
                        Log.i("PipePresenceSrc", "Handling first camera set, triggering fresh query.")
                        val query = source.a()
                        label = 1
                        if (r27.a(query, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> ne7.b(d)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                firstSet.X = false
                Unit
            }
            // Awaits source.a from the wf3 in param and stores the value into X of the fp3 in arg;
            // the fp3 is kept in state across the suspension.
            8 -> {
                val ref: fp3
                val value: Any?
                when (label) {
                    0 -> {
                        ne7.b(d)
                        ref = arg as fp3
                        val source = param as wf3
                        state = ref
                        label = 1
                        value = source.a(this)
                        if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        ref = state as fp3
                        ne7.b(d)
                        value = d
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                ref.X = value
                Unit
            }
            // Processing loop over the pending collection j0 of param. While the scope in state
            // passes mh6.e, it starts the first pending item as IndexedSuspendTask 15 whenever the
            // fp3 holds no job, then waits in an a04 select on i0 and on the running job. The
            // block ends on an inactive scope, a job cancelled at creation, a cancellation or a
            // caught error; queue.c then receives the error or null, and a non-null error is
            // rethrown.
            9 -> {
                val queue = param as zd
                val pending = queue.j0 as pg
                var failure: Throwable? = null
                run processing@{
                    val current: fp3
                    val scope: mn0
                    if (label != 0) {
                        if (label != 1) {
                            g.n("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        current = arg as fp3
                        scope = state as mn0
                        try {
                            ne7.b(d)
                        } catch (e: CancellationException) {
                            Log.d("CXCP", "PruningProcessingQueue: Scope cancelled")
                            return@processing
                        } catch (e: Throwable) {
                            Log.e("CXCP", "Encountered exception during processing", e)
                            failure = e
                            return@processing
                        }
                        // A new item starts only when one is pending and X is null. A job that is
                        // already cancelled ends processing and leaves the item at the head of the
                        // collection; otherwise the item is removed and its job is stored in X.
                        if (!pending.isEmpty() && current.X == null) {
                            val next = pending.first()
                            val job = tw5.a(scope, null, IndexedSuspendTask(15, null, queue, next), 3)
                            if (job.isCancelled) {
                                Log.i("CXCP", "Unable to process $next due to Job cancellation")
                                return@processing
                            }
                            pending.removeFirst()
                            current.X = job
                        }
                    } else {
                        ne7.b(d)
                        scope = state as mn0
                        // On first entry the holder is a fresh fp3 with no job.
                        current = fp3()
                    }
                    while (true) {
                        // Leaves the processing block once mh6.e(scope) returns false.
                        if (!mh6.e(scope)) return@processing
                        val selected: Any? = try {
                            val select = a04(context)
                            select.g((queue.i0 as xw).o(), n6(queue, null, 27))
                            val running = current.X as ww0?
                            if (running != null) {
                                select.g(running.o(), iu(current, null, 9))
                            }
                            // scope and holder are saved before a04.d so the label 1 branch can
                            // restore them after the select resumes.
                            state = scope
                            arg = current
                            label = 1
                            a04.d(select, this)
                        } catch (e: CancellationException) {
                            Log.d("CXCP", "PruningProcessingQueue: Scope cancelled")
                            return@processing
                        } catch (e: Throwable) {
                            Log.e("CXCP", "Encountered exception during processing", e)
                            failure = e
                            return@processing
                        }
                        if (selected === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        // Reached when the select finished without suspending; it applies the same
                        // start check before the next iteration.
                        if (!pending.isEmpty() && current.X == null) {
                            val next = pending.first()
                            val job = tw5.a(scope, null, IndexedSuspendTask(15, null, queue, next), 3)
                            if (job.isCancelled) {
                                Log.i("CXCP", "Unable to process $next due to Job cancellation")
                                return@processing
                            }
                            pending.removeFirst()
                            current.X = job
                        }
                    }
                }
                // Runs on every exit of the processing block, with null when no error was caught.
                queue.c(failure)
                val error = failure
                if (error != null) {
                    throw error
                }
                null
            }
            // Builds lf1 from the db2 in arg, the scope in state and the block in param, runs it
            // on ki2.a.i0 through tw5.d, and returns Unit once that call completes.
            10 -> {
                when (label) {
                    0 -> {
                        ne7.b(d)
                        val scope = state as mn0
                        val dispatcher = ki2.a.i0
                        val task = lf1(arg as db2, scope, param as Function2<Any?, Any?, Any?>, null)
                        label = 1
                        if (tw5.d(dispatcher, task, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        Unit
                    }
                    1 -> {
                        ne7.b(d)
                        Unit
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        null
                    }
                }
            }
            // Runs the block in param with the scope as its first argument, then completes the lh0
            // in arg. T receives the value when pt3.a(outcome) is null, and k0 receives the
            // failure otherwise. Any Throwable from the block, at start or on resume, is wrapped
            // in lt3 before that check.
            11 -> {
                val deferred: lh0
                val outcome: Any?
                if (label != 0) {
                    if (label != 1) {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    deferred = state as lh0
                    outcome = try {
                        ne7.b(d)
                        d
                    } catch (e: Throwable) {
                        lt3(e)
                    }
                } else {
                    ne7.b(d)
                    val scope = state as mn0
                    deferred = arg as lh0
                    val block = param as Function2<Any?, Any?, Any?>
                    outcome = try {
                        // The deferred replaces the scope in state because it is the only value
                        // the resumed run needs.
                        state = deferred
                        label = 1
                        val value = block.invoke(scope, this)
                        if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        value
                    } catch (e: Throwable) {
                        lt3(e)
                    }
                }
                val error = pt3.a(outcome)
                if (error == null) {
                    deferred.T(outcome)
                } else {
                    deferred.k0(error)
                }
                Unit
            }
            // Switches the secure DNS provider through IndexedSuspendTask 18 on i43.Y, then reacts
            // only when the activity is at least STARTED. With no change it shows
            // secure_dns_already_selected; otherwise it shows a switched or unavailable message
            // with the provider name and calls host.onSwitched. The dialog is dismissed in both
            // cases.
            12 -> {
                val dialog: yd = arg as SecureDnsDialog
                val provider = param as SecureDnsProvider
                val host = state as SecureDnsHost
                val activity = host.activity as MainActivity
                val switched: Any?
                when (label) {
                    0 -> {
                        ne7.b(d)
                        val task = IndexedSuspendTask(18, null, host, provider)
                        label = 1
                        switched = tw5.d(i43.Y, task, this)
                        if (switched === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        ne7.b(d)
                        switched = d
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val changed = switched as Boolean
                // Below STARTED the result is dropped: no toast is shown and the dialog stays
                // open.
                if (activity.lifecycle.currentState.compareTo(Lifecycle.State.STARTED) >= 0) {
                    if (!changed) {
                        Toast.makeText(activity, R.string.secure_dns_already_selected, Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                    } else {
                        Toast.makeText(
                            activity,
                            activity.getString(
                                if (provider.available) R.string.secure_dns_switched_toast
                                else R.string.secure_dns_switched_unavailable_toast,
                                provider.name
                            ),
                            0
                        ).show()
                        (host.onSwitched as Function0<*>).invoke()
                        dialog.dismiss()
                    }
                }
                Unit
            }
            // Calls b on the d13 held in c of the pa4 in param, suspending if needed, then polls
            // queue e until it is empty. k(null) runs in finally, so it is called however the loop
            // exits.
            13 -> {
                val owner: pa4
                val mutex: d13
                when (label) {
                    0 -> {
                        ne7.b(d)
                        owner = param as pa4
                        mutex = owner.c
                        // mutex and owner are stored in state and arg so the label 1 branch can
                        // continue with them.
                        state = mutex
                        arg = owner
                        label = 1
                        if (mutex.b(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        owner = arg as pa4
                        mutex = state as d13
                        ne7.b(d)
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                try {
                    while (!owner.e.isEmpty()) {
                        owner.e.poll() as na4
                    }
                } finally {
                    mutex.k(null)
                }
                Unit
            }
            // Writes the language in arg under TARGET_LANGUAGE through ub7.a on the settings
            // dataStore, then passes the language to the callback in param once the write has
            // returned.
            14 -> {
                val language = arg as String
                when (label) {
                    0 -> {
                        ne7.b(d)
                        val prefs = state as SettingsRepository
                        label = 1
                        val write: suspend (MutablePreferences) -> Unit = { it[SettingsRepository.TARGET_LANGUAGE] = language }
                        val saved = ub7.a(prefs.dataStore, write, this)
                        if (saved === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> ne7.b(d)
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                (param as Function1<Any?, Any?>).invoke(language)
                Unit
            }
            // Reads the stored target language, falling back to
            // TranslationCatalog.defaultResolvedCode when it is null, and shows a single-choice
            // dialog listing every catalog code's label with that code checked.
            // LanguageChoiceListener receives the codes, activity, settings and callback to handle
            // a choice.
            15 -> {
                val prefs = state as SettingsRepository
                val activity = arg as AppCompatActivity
                val stored: Any?
                when (label) {
                    0 -> {
                        ne7.b(d)
                        label = 1
                        stored = call { prefs.readTargetLanguage() }
                        if (stored === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        ne7.b(d)
                        stored = d
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                var selected = stored as String?
                if (selected == null) {
                    selected = TranslationCatalog.defaultResolvedCode()
                }
                // names is built from codes in the same order, so a list position maps back to its
                // code.
                val names = TranslationCatalog.codes.map { activity.getString(TranslationCatalog.labelRes(it)) }
                val codes = TranslationCatalog.codes
                val index = codes.indexOf(selected)
                // An unknown stored code gives index -1 and checks the first entry instead.
                val checked = if (index < 0) 0 else index
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.translate_target_language_title)
                val items = names.toTypedArray()
                val callback = param as Function1<Any?, Any?>
                val listener = LanguageChoiceListener(codes, activity, prefs, callback)
                builder.setSingleChoiceItems(items, checked, listener)
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.show()
                Unit
            }
            // Two-stage timeout for the tab in arg and the request in param. After the first uj6.a
            // wait, a session still COLLECTING for this request posts TranslationTimeoutRunnable
            // kind 0 to the main handler and stops. Otherwise it waits again and posts kind 1 if
            // the session still has this requestId and isSessionActive holds.
            16 -> {
                val requestId = param as String
                val controller = state as TranslationController
                val handler = controller.mainHandler as Handler
                val sessions = controller.sessions as ConcurrentHashMap<String, *>
                val tabId = arg as String
                if (label != 2) {
                    if (label == 0) {
                        ne7.b(d)
                        label = 1
                        if (uj6.a(45000L, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    } else if (label == 1) {
                        ne7.b(d)
                    } else {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // A missing session ends the task without either timeout.
                    val session = sessions[tabId] as TranslationSession? ?: return Unit
                    // Matching requestId means a newer request on the same tab is never timed out
                    // by this task.
                    if (session.requestId == requestId && session.phase == TranslationPhase.COLLECTING) {
                        Log.w("Translation", "collect timeout tab=$tabId")
                        handler.post(TranslationTimeoutRunnable(controller, tabId, requestId, 0))
                        return Unit
                    }
                    label = 2
                    if (uj6.a(135000L, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                } else {
                    ne7.b(d)
                }
                // Read again after the second wait, since the session may have been replaced or
                // removed meanwhile.
                val session = sessions[tabId] as TranslationSession?
                if (session != null && session.requestId == requestId && controller.isSessionActive(tabId)) {
                    Log.w("Translation", "session timeout tab=$tabId")
                    handler.post(TranslationTimeoutRunnable(controller, tabId, requestId, 1))
                }
                Unit
            }
            // Case 17 runs resultProbe, which keeps its own label steps on this task.
            17 -> return resultProbe(d)
            // Case 18 runs rejectorProbe, which keeps its own label steps on this task.
            18 -> return rejectorProbe(d)
            else -> {
                // Starts the worker in arg for the spec held by the ta5 in state. If spec.q is set
                // and the SDK is below 31, it first runs j9 on a dispatcher from the serial
                // executor and waits for it. It then logs the start and hands worker.b()'s future
                // to ua5.a.
                val worker = arg as ae2
                val wrapper = state as ta5
                val spec = wrapper.a
                when (label) {
                    0 -> {
                        ne7.b(d)
                        val appContext = wrapper.b
                        val foregroundUpdater = param as t95
                        val executor = wrapper.d
                        // label is set before the condition, so both the direct path and a resume
                        // after j9 continue at the start log.
                        label = 1
                        if (spec.q && Build.VERSION.SDK_INT < 31) {
                            val serial = executor.i0 as v42
                            val updated = tw5.d(
                                no6.a(serial),
                                j9(worker, spec, foregroundUpdater, appContext, null),
                                this
                            )
                            if (updated === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> ne7.b(d)
                    // Resumed with the value ua5.a produced, which becomes this body's result.
                    2 -> {
                        ne7.b(d)
                        return d
                    }
                    else -> {
                        g.n("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                xf2.f().c(ua5.a, "Starting work for " + spec.c)
                val future = worker.b()
                // If ua5.a suspends, the body returns COROUTINE_SUSPENDED here; otherwise its
                // value is returned directly as the branch result.
                label = 2
                ua5.a(future, worker, this)
            }
        }
    }
}
