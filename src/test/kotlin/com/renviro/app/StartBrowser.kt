package com.renviro.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The README's start command: the program in its host, Robolectric. The manifest's application
 * (BrowserApp) is created, MainActivity is launched from the launcher intent, and the texts of the
 * visible views are printed. Not one of the tests (its name doesn't end in Test); run it with
 * `mvn -B -q test -Dtest=StartBrowser -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class StartBrowser {
    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName("com.renviro.app.MainActivity") as Class<Activity>
        val activity = Robolectric.buildActivity(main, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${activity.application.javaClass.name} / ${activity.javaClass.name}")
        show(activity.window.decorView, 0)
    }

    private fun show(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.let { it.text?.toString()?.ifBlank { null } ?: it.hint?.let { h -> "($h)" } }
        if (text != null || id != null) println("  ".repeat(depth) + listOfNotNull(view.javaClass.simpleName, id, text).joinToString(" · "))
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), depth + 1)
    }
}
