/*
 * Keeps an in-process cache of HTTP responses, aimed at streaming playlists and media segments.
 * storeResponse first fills in default caching headers through applyCacheHeaders, then stores
 * eligible GET bodies keyed by method, URL and range header, with an expiry taken from max-age or
 * a per-kind default. It then calls trimCache, which evicts the oldest entries until there are at
 * most 32 entries and 24 MiB. readBody buffers up to 4 MiB of a body, the same bound storeResponse
 * accepts. The map and its byte total change together under one lock, and clearAll resets both.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class InterceptCache {
    /**
     * Matches a path whose last two segments are a 3- or 4-digit number plus "p", then a name
     * starting with video, audio or seg with an image extension; e.g. "/720p/seg_5.jpg" matches,
     * "/720p/thumb.jpg" does not.
     */
    public static final Pattern segmentPattern = Pattern.compile("(?:^|/)\\d{3,4}p/(?:video|audio|seg)[^/]*\\.(?:jpe?g|png|webp)$");
    /**
     * CacheKey to CacheEntry; cacheBytes must equal the sum of the stored body lengths, so every
     * put or remove also adjusts it.
     */
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
    public static final AtomicLong cacheBytes = new AtomicLong(0);
    /**
     * Held while storing or clearing so the map and cacheBytes are updated as one step.
     */
    public static final Object lock = new Object();
    public static final Semaphore downloadLimiter = new Semaphore(2);

    public static boolean isMediaSegment(String url) {
        // Case-insensitive: the lower-cased URL counts as a segment if it ends in a known media
        // extension, or else if segmentPattern is found in it.
        String l = url.toLowerCase(Locale.US);
        boolean isMedia = kotlin.text.StringsKt.endsWith(l, ".ts", false) || kotlin.text.StringsKt.endsWith(l, ".m4s", false) || kotlin.text.StringsKt.endsWith(l, ".mp4", false) || kotlin.text.StringsKt.endsWith(l, ".webm", false) || kotlin.text.StringsKt.endsWith(l, ".cmfv", false) || kotlin.text.StringsKt.endsWith(l, ".cmfa", false);
        if (isMedia) return true;
        return segmentPattern.matcher(l).find();
    }

    public static boolean isPlaylist(String url) {
        // Lower-cases first, so "LIST.M3U8" is a playlist.
        String l = url.toLowerCase(Locale.US);
        return kotlin.text.StringsKt.endsWith(l, ".m3u8", false) || kotlin.text.StringsKt.endsWith(l, ".m3u", false);
    }

    // Buffers at most 4 MiB; if the stream is longer, the rest stays readable through a pushback stream.
    public static InputSource readBody(InputStream stream) throws IOException {
        int limit = 4194304;
        // Starts at 16 KiB and grows as needed up to the 4 MiB limit.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(4194304, 16384));
        int bufferSize = Math.min(65536, limit);
        byte[] buf = new byte[bufferSize];
        int total = 0;
        
        // Each read asks for at most 64 KiB and never past the limit, so total stops exactly at
        // 4194304.
        while (total < limit) {
            int read = stream.read(buf, 0, Math.min(bufferSize, limit - total));
            // End of stream before the limit means the whole body is in memory.
            if (read < 0) return new BufferedBody((byte[]) Objects.requireNonNull(baos.toByteArray()));
            baos.write(buf, 0, read);
            total += read;
        }

        // Exactly 4 MiB were read; one more byte decides whether the body ended there (still fully
        // buffered) or continues.
        int peek = stream.read();
        if (peek < 0) return new BufferedBody((byte[]) Objects.requireNonNull(baos.toByteArray()));

        // The peeked byte is pushed back so the returned stream resumes at the first unbuffered
        // byte; without this one byte would be lost.
        PushbackInputStream pbis = new PushbackInputStream(stream, 1);
        pbis.unread(peek);
        return new PushbackEntry((byte[]) Objects.requireNonNull(baos.toByteArray()), pbis);
    }

    public static void storeResponse(String method, String url, String rangeHeader, String proto, 
                                   String status, int code, String overrideCode, LinkedHashMap headers, 
                                   byte[] body, Uri uri) {
        // Runs before the eligibility check, so the caller's headers map can gain a default
        // Cache-Control even when nothing is cached.
        applyCacheHeaders(headers, uri, code);
        // Only GET responses that are complete, or ranged with a range header, and no larger than 4 MiB are cached.
        if (!method.equalsIgnoreCase("GET") || (code != 200 && (code != 206 || rangeHeader == null || kotlin.text.StringsKt.isBlank(rangeHeader))) || body.length > 4194304) return;

        String cacheControl = null;
        // Takes the first header named Cache-Control in any letter case.
        for (Object o : headers.entrySet()) {
            Map.Entry header = (Map.Entry) o;
            if (kotlin.text.StringsKt.equals((String) header.getKey(), "Cache-Control", true)) {
                cacheControl = (String) header.getValue();
                break;
            }
        }

        String cc = (cacheControl != null) ? cacheControl.toLowerCase(Locale.US) : "";
        Long maxAgeSecs = null;

        // no-store or no-cache rules out caching; private is tolerated only for media segment
        // paths.
        if (!kotlin.text.StringsKt.contains(cc, "no-store", false) && !kotlin.text.StringsKt.contains(cc, "no-cache", false) && 
            (!kotlin.text.StringsKt.contains(cc, "private", false) || isMediaSegment(uri.getPath() != null ? uri.getPath() : ""))) {
            Pattern p = Pattern.compile("max-age=(\\d+)");
            p.getClass();
            Matcher m = p.matcher(cc);
            m.getClass();
                        // Uses the first max-age value, e.g. "public, max-age=300" gives 300;
                        // digits too long for a long give null from toLongOrNull.
                        String maxAgeStr = m.find(0) ? m.group(1) : null;
            maxAgeSecs = maxAgeStr != null ? kotlin.text.StringsKt.toLongOrNull(maxAgeStr) : null;

            // Without a usable max-age, playlists get 60 seconds and media segments a day; other
            // paths stay null and are not cached.
            if (maxAgeSecs == null) {
                String pathStr = uri.getPath();
                if (pathStr == null) pathStr = "";
                maxAgeSecs = isPlaylist(pathStr) ? Long.valueOf(60L) : isMediaSegment(pathStr) ? Long.valueOf(86400L) : null;
            }
        }

        // A null or zero max-age means the response is not stored.
        if (maxAgeSecs == null || ((long)maxAgeSecs) <= 0L) return;

        Locale loc = Locale.US;
        loc.getClass();
        // The method is upper-cased so "get" and "GET" share one key; the range header is part of
        // the key, so each range is a separate entry.
        CacheKey key = new CacheKey((String) Objects.requireNonNull(method.toUpperCase(loc)), url, rangeHeader);
        long now = System.currentTimeMillis();
        // Expiry is the store time plus max-age in milliseconds, e.g. max-age=60 stored at t gives
        // t + 60000; the headers go in as a new map built by toMap.
        CacheEntry entry = new CacheEntry(proto, status, code, overrideCode, kotlin.collections.MapsKt.toMap(headers), body, now + ((long)maxAgeSecs * 1000L), now);

        synchronized (lock) {
            // Replacing an entry subtracts the old body size before adding the new one, keeping
            // cacheBytes equal to the sum of stored bodies.
            CacheEntry old = (CacheEntry) cache.put(key, entry);
            if (old != null) {
                cacheBytes.addAndGet(-(long)old.body.length);
            }
            cacheBytes.addAndGet(body.length);
            // Trimming runs inside the lock, so eviction sees the count and byte total that
            // include this store.
            trimCache();
        }
    }

    // Adds a default Cache-Control to successful playlist and segment responses that carry no caching headers.
    public static void applyCacheHeaders(LinkedHashMap headers, Uri uri, int code) {
        // Only 2xx responses are changed.
        if (code < 200 || code >= 300) return;

        Map.Entry cacheControlEntry = null;
        for (Object o : headers.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (kotlin.text.StringsKt.equals((String) entry.getKey(), "Cache-Control", true)) {
                cacheControlEntry = entry;
                break;
            }
        }

        boolean hasNoBroadcastableHeaders = false;

        // A non-blank Cache-Control, or failing that a non-blank Expires, sets the flag below, and
        // the headers are then left alone.
        if (cacheControlEntry != null) {
            String value = (String) cacheControlEntry.getValue();
            if (value != null && !kotlin.text.StringsKt.isBlank(value)) {
                hasNoBroadcastableHeaders = true;
            }
        }

        if (!hasNoBroadcastableHeaders) {
            for (Object o : headers.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (kotlin.text.StringsKt.equals((String) entry.getKey(), "Expires", true)) {
                    String value = (String) entry.getValue();
                    if (value != null && !kotlin.text.StringsKt.isBlank(value)) {
                        hasNoBroadcastableHeaders = true;
                    }
                    break;
                }
            }
        }

        if (hasNoBroadcastableHeaders) return;

        String path = uri.getPath();
        String pathLower = path != null ? path.toLowerCase(Locale.US) : "";
        // Example: "/live/INDEX.m3u8" gets max-age=60, "/v/1.ts" gets 86400, and any other path
        // gets no header.
        long maxAge = isPlaylist(pathLower) ? 60 : (isMediaSegment(pathLower) ? 86400 : 0);
        
        if (maxAge <= 0) return;

        String cacheControlVal = "public, max-age=" + maxAge;
        String keyToRemove = null;
        
        // A blank Cache-Control stored under a different letter case is removed first, so the map
        // ends with a single Cache-Control key.
        for (Object k : headers.keySet()) {
            if (kotlin.text.StringsKt.equals((String) k, "Cache-Control", true)) {
                keyToRemove = (String) k;
                break;
            }
        }
        
        if (keyToRemove != null) headers.remove(keyToRemove);
        headers.put("Cache-Control", cacheControlVal);
    }
    
    // Evicts the oldest stored entries until the cache is within its entry and byte limits.
    public static void trimCache() {
        // Limits are 32 entries and 25165824 bytes (24 MiB); each pass removes at most one entry.
        while (cache.size() > 32 || cacheBytes.get() > 25165824) {
            Iterable<Map.Entry<CacheKey, CacheEntry>> m = cache.entrySet();
            m.getClass();
            // Linear scan for the entry with the smallest storedAt; ties keep the first one met in
            // iteration order.
            Iterator<Map.Entry<CacheKey, CacheEntry>> it = m.iterator();
            Map.Entry<CacheKey, CacheEntry> oldestMap = null;

            if (it.hasNext()) {
                oldestMap = it.next();
                if (it.hasNext()) {
                    long minStoredAt = oldestMap.getValue().storedAt;
                    do {
                        Map.Entry<CacheKey, CacheEntry> e = it.next();
                        long val = e.getValue().storedAt;
                        if (minStoredAt > val) {
                            oldestMap = e;
                            minStoredAt = val;
                        }
                    } while (it.hasNext());
                }
            }

            // An empty map ends the loop even if cacheBytes is still over the limit.
            if (oldestMap == null) break;
            // Two-argument remove succeeds only if the key still maps to this entry, so bytes are
            // subtracted only for an entry removed here; otherwise the loop scans again.
            if (cache.remove(oldestMap.getKey(), oldestMap.getValue())) {
                cacheBytes.addAndGet(-(long)oldestMap.getValue().body.length);
            }
        }
    }
    
    public static void clearAll() {
        // Empties the map and zeroes the byte total under the lock, then logs an info line.
        synchronized (lock) {
            cache.clear();
            cacheBytes.set(0L);
        }
        Log.i("InterceptCache", "已清空进程内拦截缓存");
    }
}
