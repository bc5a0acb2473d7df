/*
 * Refreshes cached lists through batch fetches. The DNS and music refreshers run the fetch on the
 * IO dispatcher. They then store the list with a clock reading under the owner's lock and wrap the
 * list in a result. The other helpers pass requests straight to a resolver or executor.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshMusicUrls(items: List<Any>): Any? {
    val resolver = MusicUrlResolver.instance
    return resolver.fetchMusicUrls(items, false)
}

suspend fun refreshBatch(items: List<Any>, kind: Int): Any? {
    val request = BatchFetchFunction(items, null, kind)
    return BatchFetcher.fetch(request)
}

suspend fun refreshDnsCache(items: List<Any>): Any {
    // The cast fails if the fetch returns null or anything but a list, before any cache state
    // changes.
    val refreshed = withContext(Dispatchers.IO) {
        refreshBatch(items, 1)
    } as List<Any>

    // Publish the list together with the time it was loaded.
    synchronized(DnsResolver.lock) {
        DnsResolver.cacheTime = (DnsResolver.clock.invoke() as Number).toLong()
        DnsResolver.cachedList = refreshed
    }

    return BatchResult(refreshed, false)
}

suspend fun refreshItemIds(items: List<ItemHandle>): Any? {
    val mapped = items.map { ItemIdMapper.map(it.id()) }
    val request = BatchRequest(ArrayList(mapped), false, RequestOptions.defaults())
    return BatchExecutor.execute(request)
}

suspend fun refreshMusicCache(items: List<Any>): Any {
    val loaded = withContext(Dispatchers.IO) {
        refreshBatch(items, 2)
    } as List<Any>

    synchronized(MusicUrlResolver.lock) {
        MusicUrlResolver.lastFetchTime = (MusicUrlResolver.uptimeClock.invoke() as Number).toLong()
        MusicUrlResolver.cachedUrls = loaded
    }

    return MusicUrlResult(loaded, false)
}
