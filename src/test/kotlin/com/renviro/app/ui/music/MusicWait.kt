package com.renviro.app.ui.music

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds or 30 s have passed (the test's own checks then say what is missing), then once more. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The chips' texts of [group], as the screen lists names ("Ann · Cy"). */
fun chips(group: com.google.android.material.chip.ChipGroup): String =
    (0 until group.childCount).joinToString(" · ") { (group.getChildAt(it) as android.widget.TextView).text }
