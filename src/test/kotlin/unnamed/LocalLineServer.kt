package unnamed

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import org.robolectric.shadows.ShadowSystemClock

/**
 * A VPN line on https://127.0.0.1 for the tests: `GET /_front/load` answers `{"load":N}`, N being
 * the share of its [capacity] that the requests it has served take up (capped at 100). Its
 * certificate (made with the JDK's keytool for 127.0.0.1) is trusted by HttpsURLConnection while
 * it runs. Robolectric's clock stands still, so each answer moves it on by [delayMs], the latency
 * the prober measures.
 */
class LocalLineServer(private val delayMs: Long, private val capacity: Int = 4) : AutoCloseable {
    private val dir = Files.createTempDirectory("line").toFile()
    private val previousFactory: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    private var served = 0
    private val server: HttpsServer

    init {
        val store = File(dir, "line.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val made = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "line", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
            "-keystore", store.path, "-storepass", "secret", "-keypass", "secret",
        ).redirectErrorStream(true).start()
        made.inputStream.readBytes()
        check(made.waitFor() == 0) { "keytool failed" }
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
        val context = SSLContext.getInstance("TLS").apply {
            init(
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "secret".toCharArray()) }.keyManagers,
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }.trustManagers,
                null,
            )
        }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(context)
            createContext("/_front/load") { ex ->
                val load = synchronized(this@LocalLineServer) { served++; minOf(100, served * 100 / capacity) }
                ShadowSystemClock.advanceBy(Duration.ofMillis(delayMs))
                val body = "{\"load\":$load}".toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
    }

    /** The line's address as the line lists hold it. */
    val url: String get() = "https://127.0.0.1:${server.address.port}/"

    override fun close() {
        server.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory)
        dir.deleteRecursively()
    }
}
