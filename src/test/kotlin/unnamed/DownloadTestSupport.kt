/*
 * Test helpers for the download flow. setUpApp drops the previous database singleton,
 * re-initialises AppComponent on the Robolectric application and hooks MediaStore Downloads rows 1
 * to 20 to in-memory streams collected in savedMedia, so it has to run before each test that saves
 * files. downloads reads every stored download row on the calling thread, and waitUntil pumps the
 * main looper until a check passes. FileServer is a local HTTP source for the files, with
 * resumable ranges and an optional pause partway through the body.
 */
package unnamed

import android.content.ContentUris
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import com.renviro.app.data.AppDatabase
import com.renviro.app.download.DownloadEntity
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The app's wiring for a test: AppComponent on the test application, a fresh database. */
fun setUpApp() {
    // The old database is closed and the singleton cleared so the next access does not reuse the
    // previous test's rows.
    AppDatabase.instance?.close()
    AppDatabase.instance = null
    AppComponent.init(RuntimeEnvironment.getApplication())
    savedMedia.clear()
    val resolver = RuntimeEnvironment.getApplication().contentResolver
    // Only rows 1 to 20 get a stream. Each time the supplier is called it creates a new buffer and
    // replaces the earlier one in savedMedia, so the map holds the last stream opened for each
    // row.
    for (id in 1L..20L) {
        val uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id)
        shadowOf(resolver).registerOutputStreamSupplier(uri) { ByteArrayOutputStream().also { savedMedia[uri] = it } }
    }
}

fun downloads(): List<DownloadEntity> = runBlocking { AppComponent.get().database().downloadDao().getAll() }

/** Runs the main looper until [condition] holds, at most [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    // The deadline is wall-clock time. Each round advances the main looper by 50 ms of its own
    // clock, checks the condition, then sleeps 20 ms for real so background threads can make
    // progress.
    val deadline = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not met within $timeoutMs ms")
}

/**
 * A file server on 127.0.0.1: GET /files/<name> serves [body] with Content-Disposition and honours
 * "Range: bytes=N-" with a 206. With [holdAfter] set, a full answer sends that many bytes, then
 * waits for [release] before sending the rest.
 */
class FileServer(val body: ByteArray, private val holdAfter: Int = -1) : AutoCloseable {
    /**
     * The Range header of every request in arrival order, null when the request had none; handlers
     * run on the server's threads, hence the lock around add.
     */
    val ranges = ArrayList<String?>()
    val release = CountDownLatch(1)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/files/") { exchange ->
            val range = exchange.requestHeaders.getFirst("Range")
            synchronized(ranges) { ranges.add(range) }
            val name = exchange.requestURI.path.substringAfterLast('/')
            exchange.responseHeaders.add("Content-Type", "application/pdf")
            exchange.responseHeaders.add("Content-Disposition", "attachment; filename=\"$name\"")
            exchange.responseHeaders.add("Accept-Ranges", "bytes")
            // Only the start of "bytes=N-" is read. With a 1000-byte body, "bytes=100-" answers
            // 206 with Content-Range bytes 100-999/1000 and 900 bytes, while no header, "bytes=0-"
            // or an unparsable value gives the full 200.
            val from = range?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull() ?: 0
            if (from > 0) {
                exchange.responseHeaders.add("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
                exchange.sendResponseHeaders(206, (body.size - from).toLong())
            } else {
                exchange.sendResponseHeaders(200, body.size.toLong())
            }
            // A hold happens only on a full answer and only when holdAfter lies in 1 until
            // body.size; the default of -1 never holds.
            exchange.responseBody.use { out ->
                if (from == 0 && holdAfter in 1 until body.size) {
                    out.write(body, 0, holdAfter)
                    out.flush()
                    release.await(10, TimeUnit.SECONDS)
                    // Any exception from this write is caught, so the stream is still closed by
                    // use.
                    runCatching { out.write(body, holdAfter, 1024) }
                } else {
                    out.write(body, from, body.size - from)
                }
            }
        }
        server.start()
    }

    fun url(name: String) = "http://127.0.0.1:${server.address.port}/files/$name"

    /**
     * Counting down first lets a handler blocked on release return before the server stops with no
     * grace delay.
     */
    override fun close() {
        release.countDown()
        server.stop(0)
    }
}

/** What was written to MediaStore's Downloads rows (Robolectric numbers inserted rows 1, 2, ...). */
val savedMedia = HashMap<Uri, ByteArrayOutputStream>()
