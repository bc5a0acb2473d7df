package com.renviro.app.ech

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.CallbackDispatcher2
import unnamed.EchProxy
import unnamed.EchProxyState
import unnamed.ProxyRules
import unnamed.echDaemonWaitCoroutine

/**
 * Runs the ECH daemon, the native binary shipped as `libech.so`, as a local proxy on
 * 127.0.0.1:20264, waits for its port, then marks the pages' route through it up (EchProxy). The
 * restart action stops and starts it again (a new DNS server was saved); failed starts are counted.
 */
class EchDaemonService : Service() {
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    val mutex = Mutex()

    @Volatile
    var stopping = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    // EchDirectFallback tells the running service when the direct fallback starts and ends.
    override fun onCreate() {
        super.onCreate()
        unnamed.EchDirectFallback.daemonHolder = java.lang.ref.WeakReference(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopping = false
        val action = intent?.action
        scope.launch {
            mutex.withLock { if (action == ACTION_RESTART_ECH) restartEch() else ensureRunning() }
        }
        return START_STICKY
    }

    /** Starts the daemon unless it is already running with its port open. */
    suspend fun ensureRunning(): Boolean {
        if (ProxyRules.isAlive(daemonProcess) && isProxyPortOpen(300)) return true
        stopDaemon()
        return startDaemon()
    }

    suspend fun restartEch(): Boolean {
        stopDaemon()
        return startDaemon()
    }

    private suspend fun startDaemon(): Boolean {
        val binary = File(applicationInfo.nativeLibraryDir, "libech.so")
        val process = try {
            ProcessBuilder(binary.path, "-l", "127.0.0.1:$PROXY_PORT").redirectErrorStream(true).start()
        } catch (e: Exception) {
            Log.e("EchDaemon", "启动 ech 失败", e)
            failureCount.incrementAndGet()
            return false
        }
        daemonProcess = process
        // The daemon's output is drained line by line so it never blocks on a full pipe: each line
        // is logged, kept for the log screen, and a failed loopback lookup restarts the daemon.
        val output = CallbackDispatcher2(CallbackDispatcher2(this, 9), 10)
        Thread {
            runCatching { process.inputStream.bufferedReader().forEachLine { output.invoke(it) } }
        }.start()
        val ready = echDaemonWaitCoroutine(10_000L, this)
        if (ready) {
            failureCount.set(0)
            withContext(Dispatchers.Main) { EchProxy.apply(applicationContext) }
            // The app's own Firebase/Google connections go through the daemon too.
            EchProxyState.install()
        } else {
            failureCount.incrementAndGet()
        }
        return ready
    }

    /** Marks the pages' route through the daemon's proxy up again while it runs with its port open. */
    fun refreshState() {
        if (ProxyRules.isAlive(daemonProcess) && isProxyPortOpen(300)) EchProxy.apply(applicationContext)
    }

    private fun stopDaemon() {
        // The old daemon must have let go of the port before a new one takes it.
        daemonProcess?.let {
            it.destroy()
            it.waitFor(3, TimeUnit.SECONDS)
        }
        daemonProcess = null
    }

    override fun onDestroy() {
        stopping = true
        stopDaemon()
        EchProxyState.uninstall()
        scope.cancel()
        unnamed.EchDirectFallback.daemonHolder = null
        super.onDestroy()
    }

    companion object {
        const val ACTION_RESTART_ECH = "com.renviro.app.ech.ACTION_RESTART_ECH"
        const val PROXY_PORT = 20264

        /** Set once the app has registered the activity callbacks that keep the daemon up (BrowserApp). */
        @JvmField
        val stopFlag = AtomicBoolean(false)

        /** Failed daemon starts since the last one that came up. */
        @JvmField
        val failureCount = AtomicInteger(0)

        @JvmField
        @Volatile
        var daemonProcess: Process? = null

        /** True when something accepts connections on the daemon's local proxy port. */
        @JvmStatic
        fun isProxyPortOpen(timeoutMs: Int): Boolean = try {
            Socket().use { it.connect(InetSocketAddress("127.0.0.1", PROXY_PORT), timeoutMs) }
            true
        } catch (e: Exception) {
            false
        }
    }
}
