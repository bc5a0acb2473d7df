/*
 * Checks that AgeGateJsBridge.openBackground accepts only http(s) URLs, trims them, and opens at
 * most one per RemoteConfigCache.adIntervalSec seconds, reporting the URL through the callback it
 * was built with.
 */
package com.renviro.app.web

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.RemoteConfigCache
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AgeGateJsBridgeTest {
    @After
    fun resetConfig() {
        // adIntervalSec is shared configuration, so it is cleared to keep the 30-second interval
        // from reaching other tests.
        RemoteConfigCache.adIntervalSec = null
    }

    @Test
    fun opensHttpUrlsInTheBackgroundAtMostOncePerConfiguredInterval() {
        RemoteConfigCache.adIntervalSec = 30
        val opened = ArrayList<String>()
        val bridge = AgeGateJsBridge("tab-1") { opened.add(it) }

        // A javascript: URL is refused, and since the next URL is accepted it doesn't start the
        // interval.
        assertFalse(bridge.openBackground("javascript:alert(1)"))
        // Spaces around the URL are trimmed, as the opened list shows.
        assertTrue(bridge.openBackground(" https://ads.example/a "))
        // A second URL inside the 30 seconds is refused.
        assertFalse(bridge.openBackground("https://ads.example/b"))
        // Runs posted main-thread work so every callback has run before opened is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("https://ads.example/a"), opened)

        // Moves the clock 31 seconds, past the 30-second interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(bridge.openBackground("https://exit.example/"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("https://ads.example/a", "https://exit.example/"), opened)
    }
}
