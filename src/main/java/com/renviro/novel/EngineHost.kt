package com.renviro.novel

import android.app.Activity
import android.content.Context
import android.content.Intent

/** What the engine needs from the app: its context and the screen that lets a user verify a site. */
object EngineHost {
    const val EXTRA_URL = "url"
    const val EXTRA_TITLE = "title"

    @Volatile
    private var context: Context? = null

    @JvmStatic
    var verifyActivityClass: Class<out Activity>? = null

    val isInstalled: Boolean
        get() = context != null

    val appContext: Context
        get() = context ?: throw IllegalStateException("EngineHost not installed")

    fun install(context: Context) {
        this.context = context.applicationContext
    }

    /** Opens the verify screen on [url]; false when no host or no screen is set. */
    fun requestVerify(url: String, title: String): Boolean {
        val ctx = context ?: return false
        val cls = verifyActivityClass ?: return false
        ctx.startActivity(
            Intent(ctx, cls)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
        return true
    }
}
