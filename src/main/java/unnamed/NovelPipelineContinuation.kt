/*
 * Decodes and executes image requests and stores eligible bitmaps in the strong memory cache,
 * translates text chunks concurrently, and loads a book's details for the novel reader. The image
 * steps read the pipeline's shared system callbacks and memory-cache service. Translation starts
 * one async job per chunk in the caller's scope and waits for all of them. Book loading fetches
 * info and chapters from the engine, saves any chapters found, then looks for a matching entry on
 * the shelf and falls back to reading history.
 */
package unnamed

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.google.mlkit.nl.translate.Translator
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelHistoryEntity
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.novel.NovelEngine
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.book.BookHelp
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 用引用中当前的来源、组件和选项进行解码。
 */
suspend fun runNovelPipelineFirst(
    pipeline: ImagePipeline,
    imageLoader: Ref<FetchedSource>,
    applicationContext: Ref<ComponentRegistry>,
    request: ImageRequest,
    sizeResolver: Any?,
    scale: Ref<ImageDecodeOptions>,
    target: BitmapHolder
): Any? = pipeline.decode(
    imageLoader.element, applicationContext.element, request,
    sizeResolver, scale.element, target
)

/**
 * 执行请求并注册系统回调；允许写入时把位图连同附加信息存入内存缓存，再包装成结果。
 */
suspend fun runNovelPipelineSecond(
    pipeline: ImagePipeline,
    request: ImageRequest,
    data: Any?,
    options: ImageDecodeOptions,
    listener: BitmapHolder,
    cacheKey: CacheKey?,
    task: ImageLoadTask?
): Any? {
    // The callback and cache steps below need this execution result, so they run only after it
    // returns.
    val result = pipeline.execute(request, data, options, listener)
    val callbacks = pipeline.systemCallbacks
    // The lock makes the null check and registration one step, so the callbacks get a context and
    // are registered only once. If the weak loader reference has been cleared, the callbacks are
    // shut down instead.
    synchronized(callbacks) {
        val loader = callbacks.imageLoaderRef.get()
        if (loader != null) {
            if (callbacks.context == null) {
                val context = loader.context
                callbacks.context = context
                context.registerComponentCallbacks(callbacks)
            }
        } else {
            callbacks.shutdown()
        }
    }
    val cacheService = pipeline.memoryCacheService
    var cached = false
    // The bitmap is stored only when writes are allowed, a memory cache and a key exist, and the
    // drawable is a BitmapDrawable with a non-null bitmap. In every other case `cached` stays
    // false.
    if (request.memoryCachePolicy.writeEnabled) {
        val memoryCache = (cacheService.imageLoader as ImageLoader).memoryCacheLazy.value
        if (memoryCache != null && cacheKey != null) {
            val drawable = result.drawable as? BitmapDrawable
            val bitmap = drawable?.bitmap
            if (bitmap != null) {
                val map = LinkedHashMap<String, Any>()
                // The stored extras always hold the sampled flag, and hold the disk cache key only
                // when the result has one.
                map["coil#is_sampled"] = result.isSampled
                val diskCacheKey = result.diskCacheKey
                if (diskCacheKey != null) map["coil#disk_cache_key"] = diskCacheKey
                val strongCache = memoryCache.strongMemoryCache
                val extras = toImmutableMap(cacheKey.extras)
                val key = cacheKey.key
                // The entry's key is rebuilt from the same key string, with the original extras
                // passed through toImmutableMap.
                strongCache.set(CacheKey(key, extras), bitmap, toImmutableMap(map))
                cached = true
            }
        }
    }
    val drawable: Drawable = result.drawable
    // The memory cache key is reported only if this call stored the bitmap. For example, a
    // non-bitmap drawable gives a null key even when cacheKey was supplied.
    val memoryCacheKey = if (cached) cacheKey else null
    val diskCacheKey = result.diskCacheKey
    val isSampled = result.isSampled
    // A null task counts as not placeholder-cached.
    val isPlaceholderCached = task != null && task.isPlaceholderCached
    return ImageResultHolder(drawable, request, result.dataSource, memoryCacheKey, diskCacheKey, isSampled, isPlaceholderCached)
}

/**
 * 对每一段并发翻译，并等待全部结果。
 */
suspend fun runNovelPipelineThird(
    list: ArrayList<List<Any?>>,
    cache: TranslationCache,
    host: TranslationHost,
    translator: Translator,
    sourceLanguage: String,
    targetLanguage: String,
    scope: CoroutineScope
): Any? {
    // Each chunk gets one Deferred, kept in list order.
    val jobs = ArrayList<Deferred<Any?>>(list.size)
    for (chunk in list) {
        jobs.add(
            scope.async(
                start = kotlinx.coroutines.CoroutineStart.DEFAULT,
                block = TranslateChunkBlock(chunk, cache, host, translator, sourceLanguage, targetLanguage)
            )
        )
    }
    // The results come back in the same order as the chunks. If any job fails, awaitAll throws
    // instead of returning partial results.
    return jobs.awaitAll()
}

/**
 * 读取书籍信息和目录并保存目录；书架中没有这本书时，改用阅读历史中的记录。
 */
suspend fun runNovelPipelineFourth(
    source: BookSource, book: SearchBook,
    viewModel: NovelReaderViewModel
): Any? {
    val repository = viewModel.shelfRepository
    val info: Book = NovelEngine.getBookInfo(source, book.toBook())
    // A failed chapter fetch becomes an empty list, so the book details are still returned, just
    // without a saved table of contents.
    val chapters = runCatching { NovelEngine.getChapterList(source, info) }.getOrDefault(emptyList())
    if (chapters.isNotEmpty()) BookHelp.saveToc(info, chapters)

    // The shelf entry is matched on both the book URL and the origin.
    val existing: NovelShelfEntity? = repository.findShelf(info.bookUrl, info.origin)
    var entity: NovelShelfEntity? = null
    if (existing != null) {
        entity = existing
    } else {
        // This is used only when the book is not on the shelf. A matching history record is
        // converted into a shelf entity.
        val history: NovelHistoryEntity? = RoomDbUtil.performSuspending(
            (repository.database as NovelDatabase).historyDao().roomDatabase, true, false,
            FindHistoryQuery(info.bookUrl, info.origin)
        )
        if (history != null) entity = history.toShelfEntity()
    }
    // The last flag is true only for a real shelf entry, so an entity built from history reports
    // false.
    return NovelBookDetail(info, chapters, entity, existing != null)
}
