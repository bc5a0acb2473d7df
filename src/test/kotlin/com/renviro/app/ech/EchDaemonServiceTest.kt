/*
 * Runs EchDaemonService under Robolectric with a daemon that is a shell script launching a Java
 * source file. The tests check that the service starts it as a local HTTP proxy, restarts it on
 * request, stops it with the service, and records its output lines. They drive the service through
 * one ServiceController and poll with waitFor while the service's mutex is held. tearDown kills
 * any daemonProcess left running. The native library directory is pointed at a temp folder, so
 * each test decides whether libech.so is there.
 */
package com.renviro.app.ech

import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.CallbackDispatcher2
import unnamed.DaemonLogBuffer
import unnamed.ProxyRules

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EchDaemonServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val libDir = Files.createTempDirectory("ech-lib").toFile()
    private val controller = Robolectric.buildService(EchDaemonService::class.java, Intent())

    /** libech.so here is a script that runs the stand-in daemon from stubs/ with the same arguments. */
    private fun installStandInDaemon() {
        // The script execs the same JVM that runs these tests on the Java source file directly,
        // passing along every argument the service gives it.
        val java = File(System.getProperty("java.home"), "bin/java").path
        val source = File("stubs/ech/EchDaemonStandIn.java").absolutePath
        File(libDir, "libech.so").apply {
            writeText("#!/bin/sh\nexec '$java' '$source' \"$@\"\n")
            setExecutable(true)
        }
    }

    /**
     * Polls for up to 20 seconds, idling the main looper each round. A true condition counts only
     * while the service's mutex is free, so a start or restart still in progress is not taken for
     * its result. Returns false on timeout, which makes the calling assertTrue fail.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!controller.get().mutex.isLocked && condition()) return true
            Thread.sleep(100)
        }
        return false
    }

    @After
    fun tearDown() {
        EchDaemonService.daemonProcess?.destroyForcibly()?.waitFor()
        libDir.deleteRecursively()
    }

    @Test
    fun theDaemonIsStartedAsALocalProxyRestartedOnRequestAndStoppedWithTheService() {
        installStandInDaemon()
        app.applicationInfo.nativeLibraryDir = libDir.path
        // Port 0 picks a free port; the handler echoes the request path, so the fetch below proves
        // the request went through the proxy to this server.
        val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = "served ${ex.requestURI.path}".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            controller.create().startCommand(0, 1)
            // The proxy port accepting connections is taken as the sign that the daemon is up.
            assertTrue(waitFor { EchDaemonService.isProxyPortOpen(200) })
            // The daemon's output is kept for the log screen.
            assertTrue(waitFor { "listening on 127.0.0.1:${EchDaemonService.PROXY_PORT}" in DaemonLogBuffer.text() })
            val first = EchDaemonService.daemonProcess
            val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", EchDaemonService.PROXY_PORT))
            val page = URL("http://127.0.0.1:${site.address.port}/hello").openConnection(proxy)
            assertEquals("served /hello", page.getInputStream().bufferedReader().readText())

            ProxyRules.restart(app)
            // Robolectric records started services instead of running them, so the restart intent
            // is taken from that queue and handed to the controller by hand.
            val restart = shadowOf(app).nextStartedService
            assertEquals(EchDaemonService.ACTION_RESTART_ECH, restart.action)
            controller.withIntent(restart).startCommand(0, 2)
            // Waits for a new process object with the port open again; the old process must be
            // dead and the failure counter still at 0.
            assertTrue(waitFor { EchDaemonService.daemonProcess !== first && EchDaemonService.isProxyPortOpen(200) })
            assertNotSame(first, EchDaemonService.daemonProcess)
            assertFalse(ProxyRules.isAlive(first))
            assertEquals(0, EchDaemonService.failureCount.get())
            // The service's port checks leave no error in the log screen's lines.
            assertFalse("proxy error" in DaemonLogBuffer.text())

            val running = EchDaemonService.daemonProcess!!
            // Destroying the service is expected to end the daemon, so waitFor() on the process
            // returns and isAlive then reports false.
            controller.destroy()
            running.waitFor()
            assertFalse(ProxyRules.isAlive(running))
        } finally {
            site.stop(0)
        }
    }

    @Test
    fun aLookupThroughTheLoopbackResolverInTheDaemonOutputRestartsIt() {
        // output receives daemon output lines through invoke, as used below.
        val output = CallbackDispatcher2(CallbackDispatcher2(controller.create().get(), 9), 10)
        output.invoke("accepted 127.0.0.1:40000")
        shadowOf(Looper.getMainLooper()).idle()
        // An ordinary accepted line starts no service.
        assertNull(shadowOf(app).nextStartedService)

        // A DNS lookup sent to the loopback resolver at [::1]:53 is the output that is expected to
        // trigger a restart.
        output.invoke("dial tcp: lookup example.com on [::1]:53: connection refused")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(EchDaemonService.ACTION_RESTART_ECH, shadowOf(app).nextStartedService.action)
        assertTrue(DaemonLogBuffer.text().endsWith("accepted 127.0.0.1:40000\ndial tcp: lookup example.com on [::1]:53: connection refused"))
        // The log screen shows the kept lines and reads them again on reload.
        val log = Robolectric.buildActivity(com.renviro.app.ui.EchLogActivity::class.java).setup().get()
        val text = log.findViewById<android.widget.TextView>(com.renviro.browser.R.id.text_ech_log)
        assertTrue(text.text.endsWith("connection refused"))
        output.invoke("accepted 127.0.0.1:40001")
        log.findViewById<android.view.View>(com.renviro.browser.R.id.button_ech_log_reload).performClick()
        assertTrue(text.text.endsWith("accepted 127.0.0.1:40001"))
    }

    @Test
    fun aMissingDaemonCountsAsAFailedStart() {
        app.applicationInfo.nativeLibraryDir = libDir.path
        EchDaemonService.failureCount.set(0)
        // Nothing was installed in libDir, so there is no libech.so to run.
        controller.create().startCommand(0, 1)
        // failureCount is static and shared across tests, so it is reset to 0 above; the failed
        // start is expected to raise it by exactly one.
        assertTrue(waitFor { EchDaemonService.failureCount.get() == 1 })
        assertFalse(EchDaemonService.isProxyPortOpen(200))
    }
}
