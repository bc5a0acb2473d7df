package com.renviro.app

import android.content.Intent
import android.webkit.WebView
import com.renviro.app.data.AppDatabase
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.MenuActionHandler
import unnamed.NavigationEvent

/** Each test starts on its own browser.db (the shared instance would keep what the tests before wrote). */
fun freshAppDatabase() {
    AppDatabase.instance?.close()
    AppDatabase.instance = null
}

/** Runs the main looper's tasks until [condition] holds; fails after ten seconds. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}

/** [waitFor], then runs what the last step left on the main looper. */
fun waitThenIdle(condition: () -> Boolean) {
    waitFor(condition)
    ShadowLooper.idleMainLooper()
}

/** The first-run terms were accepted on an earlier run, so start-up does not wait on that dialog. */
fun acceptFirstRunTerms() {
    RuntimeEnvironment.getApplication().getSharedPreferences("analytics_consent", 0).edit().putBoolean("first_launch_completed", true).commit()
}

/**
 * Starts MainActivity past the first-run terms (from [intent], addressed to MainActivity, or else
 * Robolectric's own) and waits until start-up, which reads the saved tabs off the main thread, has
 * made the session active (and [ready] holds).
 */
fun launchMain(intent: Intent? = null, ready: (MainActivity) -> Boolean = { true }): ActivityController<MainActivity> {
    acceptFirstRunTerms()
    val c = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent.setClassName("com.renviro.browser", MainActivity::class.java.name))
    c.setup()
    waitFor { c.get().sessionActive && ready(c.get()) }
    return c
}

/** Enters [url] in the address bar as the user would and lets the page start. */
fun MainActivity.openPage(url: String) {
    onAddressEntered(url)
    ShadowLooper.idleMainLooper()
}

/** Runs the browser menu's [event] as a tap on its item does. */
fun MainActivity.menu(event: NavigationEvent) {
    MenuActionHandler(this, 6).invoke(event)
    ShadowLooper.idleMainLooper()
}

/** The URL the current tab's WebView was last asked to load. */
fun MainActivity.loadedUrl(): String? = shadowOf(getCurrentWebView() as WebView).lastLoadedUrl

/** The text of the last toast shown. */
fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
