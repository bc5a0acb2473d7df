/*
 * One class gives many callback interfaces a single implementation over an untyped target and an
 * integer kind. Each method casts target to the one type it expects, and complete, onFailure and
 * setFutureResult also branch on kind, so a call whose cast does not match target throws
 * ClassCastException. Target and kind are the only state, and the only direct call between members
 * is flingBy calling stopFling. The image-cache members share CacheKey: resolveCacheKey builds
 * one, readFromMemory and putBitmap take one, and createSuccessResult wraps a memory hit for a
 * request.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Log
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import androidx.camera.view.PreviewView
import androidx.core.widget.NestedScrollView
import androidx.profileinstaller.ProfileInstallReceiver
import com.renviro.app.ui.HistoryActivity
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Matcher

/**
 * target is a var so the (kind, marker) constructor can assign it after delegating with null; kind
 * never changes after construction.
 */
class DelegatingHandler(var target: Any?, val kind: Int) :
    ValueConsumer,
    ViewUpdater,
    ScrollListener,
    Resettable,
    Flusher,
    Stoppable,
    ActivityResultListener,
    ResultListener2,
    ChildViewHelper,
    Scrollable,
    Provider3 {

  /**
   * Wraps the loader with kind 19; parser is not read.
   */
  constructor(loader: ImageLoader, parser: ParserContext) : this(
    loader, 19
  )

  /**
   * Wraps a zero-filled IntArray of length size with kind 21; a negative size makes IntArray throw
   * before IntArrays.of runs.
   */
  constructor(size: Int) : this(IntArrays.of(IntArray(size)), 21)

  /**
   * marker is never read and only separates this signature from the primary one; target is then
   * picked from kind.
   */
  constructor(kind: Int, marker: Byte) : this(null, kind) {
    target = when (kind) {
      12 -> ResourceFactory.create()
      // The cast is nullable, so target may end up null when the quirk list holds no
      // ExtraCroppingQuirk.
      16 -> QuirkSource.quirks().get(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
      18 -> null
      // Kind 28 starts with an empty insertion-ordered set; 18 and every unlisted kind leave
      // target null.
      28 -> LinkedHashSet<Any?>()
      else -> null
    }
  }

  companion object {
    @JvmStatic
    fun createSuccessResult(task: ImageLoadTask?, request: ImageRequest, key: CacheKey, value: CacheValue): SuccessResult {
      val bitmap = value.bitmap
      val resources = request.context.resources
      val drawable = BitmapDrawable(resources, bitmap)
      val extras = value.extras
      val diskKeyValue = extras["coil#disk_cache_key"]
      // A missing or non-String entry gives a null disk cache key.
      val diskCacheKey = diskKeyValue as? String
      val sampledValue = extras["coil#is_sampled"]
      // A missing or non-Boolean entry counts as not sampled.
      val isSampled = (sampledValue as? Boolean) ?: false
      val defaultConfig = CoilDefaults.defaultConfig
      // A null task gives false.
      val cachedByTask = task != null && task.cached
      return SuccessResult(drawable, request, DataSource.MEMORY_CACHE, key, diskCacheKey, isSampled, cachedByTask)
    }
  }

  /**
   * Walks the registry's keyers in order and uses the first whose registered class accepts data's
   * runtime class; if none matches, no cache key is made and null is returned.
   */
  fun resolveCacheKey(request: ImageRequest, data: Any, options: ImageDecodeOptions, holder: BitmapHolder): CacheKey? {
    val keyers = (target as ImageLoader).registry.keyers
    val size = keyers.size
    var key: String? = null
    var i = 0
    while (true) {
      if (i >= size) {
        key = null
        break
      }
      val entry = keyers[i] as KeyValuePair<*, *>
      val keyer = entry.key as KeyerType
      if ((entry.value as Class<*>).isAssignableFrom(data.javaClass)) {
        // Keyer type 0 casts data to File; every other type casts it to Uri.
        when (keyer.type) {
          0 -> {
            val file = data as File
            // Example: a file x.png last modified at 1000 ms gives "x.png:1000", so rewriting the
            // file changes the key.
            key = file.path + ":" + file.lastModified()
          }
          else -> {
            val uri = data as Uri
            // For android.resource URIs the 0x30 bits of uiMode are appended, so one URI gets
            // separate keys when those bits differ; example uiMode 0x21 gives the suffix -32.
            if (uri.scheme == "android.resource") {
              val uriText = uri.toString()
              val configuration = options.context.resources.configuration
              val defaultConfig = CoilDefaults.defaultConfig
              key = uriText + "-" + (configuration.uiMode and 0x30)
            } else {
              key = uri.toString()
            }
          }
        }
        if (key != null) break
      }
      i++
    }

    if (key == null) return null

    // With no extras the shared empty map is used; any entry makes the method call
    // Diagnostics.unsupported and return null, so only requests without extras get a key here.
    val extras = request.parameters.extras
    val empty = extras.isEmpty()
    val emptyMap = EmptyMap.empty
    val filtered: Map<String, Any?> = if (empty) {
      emptyMap
    } else {
      val result = LinkedHashMap<String, Any?>()
      val iterator = extras.entries.iterator()
      if (iterator.hasNext()) {
        iterator.next().value.javaClass
        Diagnostics.unsupported()
        return null
      }
      result
    }

    // An empty map reuses the shared empty instance; otherwise the key gets its own copy, so later
    // changes to filtered do not reach it.
    if (filtered.isEmpty()) {
      return CacheKey(key, emptyMap)
    }
    val copy = LinkedHashMap<String, Any?>(filtered)
    return CacheKey(key, copy)
  }

  fun flushPending() {
    (target as FragmentHost).manager.executePendingActions()
  }

  /**
   * Kind 7 hands value to the callback and routes anything set throws to setException, so the
   * failure reaches the callback instead of the caller; other kinds only cast value to Void?,
   * which throws for any non-null value.
   */
  public override fun complete(value: Any?) {
    when (kind) {
      7 -> {
        val callback = target as CompletionCallback
        try {
          callback.set(value)
        } catch (e: Throwable) {
          callback.setException(e)
        }
      }
      else -> {
        val ignored = value as Void?
      }
    }
  }

  /**
   * Each call resumes the Matcher search after the previous match and gives false once no further
   * match exists.
   */
  public override fun advance(): Boolean {
    return (target as Matcher).find()
  }

  /**
   * Results pair with the oldest pending request, first started first served; with none pending,
   * or no fragment stored under the recorded who, a warning is logged and the result dropped.
   */
  public override fun deliverResult(value: Any?) {
    val result = value as ActivityResult
    val state = target as FragmentManagerState
    val pending = state.pendingResults.pollFirst() as PendingResult?
    if (pending == null) {
      Log.w("FragmentManager", "No Activities were started for result for " + this)
      return
    }
    val who = pending.who
    val requestCode = pending.requestCode
    val fragment = state.fragmentStore.findByWho(who)
    if (fragment == null) {
      Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who)
      return
    }
    fragment.onActivityResult(requestCode, result.resultCode, result.data)
  }

  /**
   * Zero velocity does nothing and returns false; otherwise the scroller's running animation is
   * aborted first and velocity is truncated toward zero, e.g. 1500.9f becomes 1500.
   */
  public override fun flingBy(velocity: Float): Boolean {
    if (velocity == 0.0f) {
      return false
    }
    stopFling()
    (target as NestedScrollView).j(velocity.toInt())
    return true
  }

  /**
   * Off the main thread the request is reposted to the view context's main executor inside
   * ExecutorTask with code 5 and the method returns, so the remaining steps only run on the main
   * thread.
   */
  public override fun onSurfaceRequested(request: SurfaceRequest) {
    if (!FeatureFlags.isMainThread()) {
      ContextExecutors.mainExecutor((target as PreviewView).context).execute(
        ExecutorTask(
          this,
          request,
          5
        )
      )
      return
    }
    Logger2.debug("PreviewView", "Surface requested by Preview.")
    val info = request.info
    (target as PreviewView).p0 = info.cameraInfo()
    val cropHolder = (target as PreviewView).o0
    val rect: Rect = info.cameraInfo().sensorRect()
    Rational(rect.width(), rect.height())

    // The rect is written inside synchronized(cropHolder), so anything else locking that object
    // sees the whole value.
    synchronized(cropHolder) {
      cropHolder.rect = rect
    }

    request.setInfoListener(ContextExecutors.mainExecutor((target as PreviewView).context), SurfaceRequestCallback(5, this, info, request))
    val view = target as PreviewView
    val implementation = view.i0
    val scaleType = view.h0
    // A new implementation is made when the current one is not a PreviewViewImpl or when
    // PreviewView.b returns true; that same result picks TextureViewImpl over PreviewViewImpl.
    if (!(implementation is PreviewViewImpl) || PreviewView.b(request, scaleType)) {
      val owner = target as PreviewView
      val useTexture = PreviewView.b(request, owner.h0)
      val parent = target as PreviewView
      val viewportHolder = parent.k0
      val created: PreviewStreamImplementation
      if (useTexture) {
        val textureImpl = TextureViewImpl(parent, viewportHolder)
        created = textureImpl
        // A fresh TextureViewImpl starts with flag false and an empty AtomicReference.
        textureImpl.flag = false
        textureImpl.sessionRef = AtomicReference()
      } else {
        created = PreviewViewImpl(parent, viewportHolder)
      }
      owner.i0 = created
    }
    val host = target as PreviewView
    // The session is built from the i0 chosen above, so this must follow the swap; it is stored in
    // n0 and observes stream state before the request reaches i0.
    val session = SurfaceProviderSession(info.cameraInfo(), host.m0, host.i0)
    (target as PreviewView).n0.set(session)
    info.streamState().addObserver(ContextExecutors.mainExecutor((target as PreviewView).context), session)
    (target as PreviewView).i0.handleSurfaceRequest(request, SurfaceRequestCallback(6, this, session, info))
    val container = target as PreviewView
    // The child is added only when absent, so repeated requests never add it twice.
    if (container.indexOfChild(container.j0) == -1) {
      val root = target as PreviewView
      root.addView(root.j0)
    }
  }

  public override fun logCompressed() {
    Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
  }

  /**
   * Kind 7 forwards the error to the callback; every other kind ignores e and closes the
   * ResourceHandle.
   */
  public override fun onFailure(e: Throwable) {
    when (kind) {
      7 -> (target as CompletionCallback).setException(e)
      else -> (target as ResourceHandle).close()
    }
  }

  /**
   * Builds a new TransportFactory on each call from the Context of the wrapped provider, with a
   * fixed source name and the factory's schema version.
   */
  public override fun get(): Any? {
    val context = (target as Provider3).get() as Context
    val schemaVersion = TransportFactory.schemaVersion
    return TransportFactory(context, "com.google.android.datatransport.events", schemaVersion)
  }

  /**
   * Returns the child's outer left edge: decorated left minus left margin, e.g. 40 - 8 = 32.
   */
  public override fun indexOfChild(view: View): Int {
    val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as LayoutParamsWithMargins
    return ViewOffsetHelper.getDecoratedLeft(view) - layoutParams.leftMargin
  }

  /**
   * Code 9 and any unlisted code log an empty message; codes 6, 7 and 8 log as errors with data
   * cast to Throwable?, so data must then be null or a Throwable; the receiver gets every code.
   */
  public override fun reportResultCode(code: Int, data: Any?) {
    val message: String = when (code) {
      1 -> "RESULT_INSTALL_SUCCESS"
      2 -> "RESULT_ALREADY_INSTALLED"
      3 -> "RESULT_UNSUPPORTED_ART_VERSION"
      4 -> "RESULT_NOT_WRITABLE"
      5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
      6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
      7 -> "RESULT_IO_EXCEPTION"
      8 -> "RESULT_PARSE_EXCEPTION"
      10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
      11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
      else -> ""
    }
    if (code != 6 && code != 7 && code != 8) {
      Log.d("ProfileInstaller", message)
    } else {
      Log.e("ProfileInstaller", message, data as Throwable?)
    }
    (target as ProfileInstallReceiver).setResultCode(code)
  }

  /**
   * Returns the helper's left padding, not a count of children.
   */
  public override fun getChildCount(): Int {
    return (target as ViewOffsetHelper).getPaddingLeft()
  }

  /**
   * Example: width 400 and right padding 16 give 384.
   */
  public override fun getParentEnd(): Int {
    val helper = target as ViewOffsetHelper
    return helper.width - helper.getPaddingRight()
  }

  /**
   * Kind 6 attaches to a FutureChain, others to a BatchRequest; each accepts one callback only, so
   * a second call fails checkState, and the returned label names the chain for kind 6 but this
   * handler otherwise.
   */
  public override fun setFutureResult(callback: CompletionCallback): Any {
    val currentKind = kind
    when (currentKind) {
      6 -> {
        val chain = target as FutureChain
        Preconditions2.checkState(chain.result == null, "The result can only set once!")
        chain.result = callback
        return "FutureChain[" + chain + "]"
      }
      else -> {
        val batch = target as BatchRequest
        Preconditions2.checkState(batch.completer == null, "The result can only set once!")
        batch.completer = callback
        return "ListFuture[" + this + "]"
      }
    }
  }

  public override fun getChildAt(i: Int): View {
    return (target as ViewOffsetHelper).getChildAt(i)
  }

  public override fun getVerticalScrollFactor(): Float {
    return -(target as NestedScrollView).getVerticalScrollFactorCompat()
  }

  /**
   * A null query is stored as empty; if the adapter exists its item list is replaced in place by
   * the filtered entries and refreshed, otherwise only the query is kept.
   */
  public override fun filterHistory(s: String?) {
    val activity = target as HistoryActivity
    val query = s ?: ""
    activity.query = query
    val adapter = activity.adapter
    if (adapter != null) {
      val list = FilterHelper.filter(activity.allEntries, query, RoomQueryDispatcher(4))
      val items = adapter.items as ArrayList<Any?>
      items.clear()
      items.addAll(list)
      adapter.refresh()
    }
  }

  /**
   * Returns the child's outer right edge, e.g. decorated right 120 plus margin 8 gives 128.
   */
  public override fun getPosition(view: View): Int {
    val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as LayoutParamsWithMargins
    return ViewOffsetHelper.getDecoratedRight(view) + layoutParams.rightMargin
  }

  public override fun stopFling() {
    (target as NestedScrollView).k0.abortAnimation()
  }

  /**
   * Performs exactly the same steps as filterHistory.
   */
  public override fun onQueryChanged(s: String?) {
    val activity = target as HistoryActivity
    val query = s ?: ""
    activity.query = query
    val adapter = activity.adapter
    if (adapter != null) {
      val list = FilterHelper.filter(activity.allEntries, query, RoomQueryDispatcher(4))
      val items = adapter.items as ArrayList<Any?>
      items.clear()
      items.addAll(list)
      adapter.refresh()
    }
  }

  /**
   * The size passed with the entry is the bitmap's allocation size from BitmapUtils.
   */
  public override fun putBitmap(key: CacheKey, bitmap: Bitmap, map: Map<String?, Any?>) {
    (target as MemoryCache).put(key, bitmap, map, BitmapUtils.allocationSize(bitmap))
  }

  /**
   * Writes encoded key=value pairs with the separator only between pairs; an empty iterator writes
   * nothing, and {a=1, b=2} with separator & gives a=1&b=2 when encoding leaves them unchanged.
   */
  fun appendQuery(builder: StringBuilder, iterator: Iterator<Map.Entry<*, *>>) {
    val encoder = target as QueryEncoder
    if (iterator.hasNext()) {
      val entry = iterator.next()
      builder.append(QueryEncoder.encode(entry.key))
      builder.append("=")
      builder.append(QueryEncoder.encode(entry.value))
      while (iterator.hasNext()) {
        builder.append(encoder.separator)
        val nextEntry = iterator.next()
        builder.append(QueryEncoder.encode(nextEntry.key))
        builder.append("=")
        builder.append(QueryEncoder.encode(nextEntry.value))
      }
    }
  }

  suspend fun collectFlow(collector: FlowCollector2) {
    (target as Flow2).collect(collector)
  }

  /**
   * Returns null for every key.
   */
  public override fun getCached(key: CacheKey): CacheValue? {
    return null
  }

  /**
   * prepare(true) and the lookup run under the cache's lock, so nothing else holding that lock
   * changes the cache between them; a null lookup gives null.
   */
  fun takeEntry(): Result? {
    val holder = target as SyncHolder
    val cache = holder.cache as LruCache
    var entry: CacheEntry? = null
    synchronized(cache) {
      holder.prepare(true)
      entry = cache.lookup((holder.keyHolder as CacheKeyHolder).key)
    }
    return if (entry != null) Result(entry!!) else null
  }

  public override fun onCountChanged(i: Int) {}

  /**
   * Returns null when memory-cache reads are off or nothing is found; the strong cache is tried
   * before weak entries, and a hit must then pass the config, sampling and size checks.
   */
  fun readFromMemory(request: ImageRequest, key: CacheKey, targetSize: ImageHolder, scale: ScaleResolver): CacheValue? {
    if (!request.memoryCachePolicy.readEnabled) return null
    val holder = (target as ImageLoader).memoryCache.value as MemoryCacheHolder?
    var value: CacheValue? = null
    if (holder != null) {
      value = holder.cache.getCached(key)
      if (value == null) {
        val memory = holder.memory
        synchronized(memory) {
          // Weak entries are scanned in list order; cleared references are skipped and the first
          // live bitmap wins.
          val list = (memory.entries as LinkedHashMap<*, *>)[key] as ArrayList<WeakCacheEntry>?
          if (list != null) {
            var found: CacheValue? = null
            for (i in 0 until list.size) {
              val entry = list[i]
              val cachedBitmap = entry.bitmapRef.get() as Bitmap?
              found = if (cachedBitmap != null) CacheValue(cachedBitmap, entry.extras) else null
              if (found != null) break
            }
            // Each lookup finding a list bumps the counter; the post-increment means that from 0
            // cleanUp first runs on the eleventh such lookup.
            if (memory.operationsSinceCleanup++ >= 10) memory.cleanUp()
            value = found
          }
        }
      }
    }
    val cached = value ?: return null
    val bitmap = cached.bitmap
    val config = bitmap.config

    val valid: Boolean = run check@{
      // A null bitmap config is checked as ARGB_8888.
      if (!ParserContext.allowsConfig(request, config ?: Bitmap.Config.ARGB_8888)) return@check false
      val isSampled = (cached.extras["coil#is_sampled"] as? Boolean) ?: false
      if (targetSize == ImageHolder.original) return@check !isSampled
      val transformationSize = key.extras["coil#transformation_size"] as String?
      if (transformationSize != null) return@check transformationSize == targetSize.toString()
      val width = bitmap.width
      val height = bitmap.height
      val widthDimension = targetSize.width
      // A non-pixel dimension becomes Int.MAX_VALUE, which the exact test treats as matching any
      // width.
      val targetWidth = if (widthDimension is PixelDimension) widthDimension.px else Int.MAX_VALUE
      val heightDimension = targetSize.height
      val targetHeight = if (heightDimension is PixelDimension) heightDimension.px else Int.MAX_VALUE
      val multiplier = ScaleCalculator.computeMultiplier(width, height, targetWidth, targetHeight, scale)
      // If neither size test passes, the value still fits when the multiplier is 1.0 or inexact is
      // allowed, unless the multiplier exceeds 1.0 and the bitmap was sampled.
      val inexact = SampleChecker.allowInexact(request)
      if (inexact) {
        // The cap stops a smaller bitmap counting as scaled up; example multiplier 0.5, width 201,
        // target 100: |100 - 100.5| = 0.5 ≤ 1, so it fits.
        val clamped = if (multiplier > 1.0) 1.0 else multiplier
        if (Math.abs(targetWidth - width * clamped) <= 1.0 || Math.abs(targetHeight - clamped * height) <= 1.0) return@check true
      } else {
        if ((targetWidth == Int.MIN_VALUE || targetWidth == Int.MAX_VALUE || Math.abs(targetWidth - width) <= 1) &&
          ((targetHeight == Int.MIN_VALUE || targetHeight == Int.MAX_VALUE || Math.abs(targetHeight - height) <= 1)
          )) return@check true
      }
      (multiplier == 1.0 || inexact) && (!(multiplier > 1.0) || !isSampled)
    }
    return if (valid) cached else null
  }

  /**
   * Gives the buffer only when target is a TargetHolder and the buffer is non-empty; any other
   * case returns null.
   */
  fun getBuffer(): StringBuilder? {
    val requestTarget = target as RequestTarget
    if (requestTarget is TargetHolder) {
      val buffer = requestTarget.writer.buffer
      if (buffer.length != 0) {
        return buffer
      }
    }
    return null
  }
}
