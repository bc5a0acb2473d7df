package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

/**
 * Builds the component registry and runs image requests, either asynchronously
 * through [enqueue] or in the calling coroutine through [execute].
 */
class ImageLoader(
    val context: Context,
    val defaults: ImageDefaults,
    val memoryCacheLazy: Lazy<MemoryCache?>,
    networkOptionsLazy: Lazy<*>,
    networkClientLazy: Lazy<*>,
    registry: ComponentRegistry,
    appHelper: AppHelper
) {

    val scope: CoroutineScope

    val requestService: RequestService

    val components: ComponentRegistry

    /** The registry's interceptors followed by the engine interceptor. */
    val interceptors: List<Interceptor>

    init {
        // SupervisorJob keeps one failed request from cancelling the scope or its siblings. The
        // empty handler drops uncaught failures. Main.immediate lets a main-thread caller start
        // without a dispatch.
        scope = CoroutineScope(
            SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, _ -> }
        )
        val callbacks = LoaderCallbacks(this)
        requestService = RequestService(this, callbacks)

        val builder = ComponentRegistryBuilder()
        // toMutableList copies each list, so the built-ins added below never change the passed
        // registry and follow its own entries.
        builder.interceptors = registry.interceptors.toMutableList()
        builder.mappers = registry.mappers.toMutableList()
        builder.keyers = registry.keyers.toMutableList()
        builder.fetcherFactories = registry.fetcherFactories.toMutableList()
        builder.decoderFactories = registry.decoderFactories.toMutableList()
        builder.addMapper(BuiltInMapper(2), RequestUrl::class.java)
        builder.addMapper(BuiltInMapper(5), String::class.java)
        builder.addMapper(BuiltInMapper(1), Uri::class.java)
        builder.addMapper(BuiltInMapper(4), Uri::class.java)
        builder.addMapper(BuiltInMapper(3), Int::class.javaObjectType)
        builder.addMapper(BuiltInMapper(0), ByteArray::class.java)
        // Keyers are appended to the builder's list directly, after the registry's own keyers.
        val keyers = builder.keyers
        keyers.add(BuiltInKeyer(1) to Uri::class.java)
        keyers.add(BuiltInKeyer(0) to File::class.java)
        // The network fetcher comes before the other Uri fetchers.
        builder.addFetcherFactory(NetworkFetcherFactory(networkClientLazy, networkOptionsLazy), Uri::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(5), File::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(0), Uri::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(3), Uri::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(6), Uri::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(4), Drawable::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(1), Bitmap::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(2), ByteBuffer::class.java)
        val decoderFactories = builder.decoderFactories
        decoderFactories.add(DefaultDecoderFactory())

        // One snapshot is shared by components and interceptors, so both see the same registry
        // interceptors.
        val interceptorList = builder.interceptors.toImmutableList()
        components = ComponentRegistry(
            interceptorList,
            builder.mappers.toImmutableList(),
            keyers.toImmutableList(),
            builder.fetcherFactories.toImmutableList(),
            decoderFactories.toImmutableList()
        )
        // The engine interceptor is always last, after every registry interceptor.
        interceptors = interceptorList + EngineInterceptor(this, callbacks, requestService)
        AtomicBoolean(false)
    }

    /**
     * Queues the request for asynchronous execution and returns a handle to it.
     */
    fun enqueue(request: ImageRequest): Disposable {
        // For a view target the returned handle is tied to the view's manager, not this job.
        val job = scope.async { execute(request) }
        val target = request.target
        if (target is RequestTarget) {
            val manager = RequestManagers.of(target.view)
            // Locked on the manager because enqueue may be called from any thread.
            return synchronized(manager) {
                val disposable = manager.currentDisposable
                // The current disposable is reused only for a restart on the main thread.
                if (disposable == null || Looper.myLooper() != Looper.getMainLooper() || !manager.isRestart) {
                    // A new request cancels any pending clear before it replaces the current
                    // disposable.
                    manager.pendingClear?.cancel(null)
                    manager.pendingClear = null
                    val created = Disposable(manager.view, 1)
                    manager.currentDisposable = created
                    return created
                }
                // The restart flag is consumed, so the next enqueue creates a fresh disposable.
                manager.isRestart = false
                disposable
            }
        }
        return Disposable(job, 0)
    }

    /**
     * Executes the request in the calling coroutine.
     */
    suspend fun execute(initialRequest: ImageRequest): ImageResult {
        // The caller's job lets the delegate cancel this request.
        val job = coroutineContext.job
        val lifecycle = initialRequest.lifecycle
        val initialTarget = initialRequest.target
        val delegate: RequestDelegate = if (initialTarget is RequestTarget) {
            ViewTargetRequestDelegate(requestService.imageLoader, initialRequest, initialTarget, lifecycle, job)
        } else {
            BaseRequestDelegate(lifecycle, job)
        }
        // Fails before any work if the request can no longer run.
        delegate.assertActive()

        val builder = ImageRequestBuilder(initialRequest, initialRequest.context)
        builder.defaults = defaults
        builder.resolvedValue = null
        val request = builder.build()
        val eventListener = EventListener.NONE

        try {
            // Null data goes through the catch below and becomes an error result shown on the
            // target.
            if (request.data == NullRequestData) {
                throw NullRequestDataException("The request's data is null.")
            }
            delegate.start()
            // Placeholder and loading wait until the lifecycle reaches started.
            request.lifecycle.awaitStarted()

            // Reading the lazy value creates the memory cache.
            memoryCacheLazy.value
            val placeholder = Drawables.resolve(request, request.placeholderDrawable, request.placeholderResId)
            request.target?.onStart(placeholder)

            val size = request.sizeResolver.size()
            val placeholderBitmap: Bitmap? = null
            // Interceptors run on the request's dispatcher; target callbacks after it run in the
            // caller's context.
            val result = withContext(request.dispatcher) {
                InterceptorChain(request, this@ImageLoader, size, eventListener, placeholderBitmap).proceed()
            }

            when (result) {
                is SuccessImageResult -> {
                    val target = request.target
                    val resultRequest = result.request
                    val drawable = result.drawable
                    if (target !is RequestTarget) {
                        target?.onSuccess(drawable)
                    } else {
                        val transition = resultRequest.transitionFactory.create(target, result)
                        if (transition is NoneTransition) {
                            target.updateDrawable(drawable)
                        } else {
                            transition.transition()
                        }
                    }
                }
                is ErrorImageResult -> applyErrorResult(result, request.target, eventListener)
                else -> throw NoWhenBranchMatchedException()
            }
            return result
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so it never turns into an error result.
            if (throwable is CancellationException) {
                throw throwable
            }
            val errorResult = requestService.errorResult(request, throwable)
            applyErrorResult(errorResult, request.target, eventListener)
            return errorResult
        } finally {
            // Runs after success, error and cancellation alike.
            delegate.complete()
        }
    }

    companion object {

        /**
         * Shows the error drawable on the target, through the request's transition
         * when the target supports one.
         */
        @JvmStatic
        fun applyErrorResult(result: ErrorImageResult, target: ImageTarget?, eventListener: EventListener) {
            // Uses the result's request, which can differ from the caller's.
            val request = result.request
            val drawable = result.drawable
            if (target !is RequestTarget) {
                target?.onError(drawable)
            } else {
                val transition = request.transitionFactory.create(target, result)
                if (transition is NoneTransition) {
                    target.updateDrawable(drawable)
                } else {
                    transition.transition()
                }
            }
        }
    }
}
