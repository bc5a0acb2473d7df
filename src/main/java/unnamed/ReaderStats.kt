package unnamed

import android.content.Context

/** Counts page and chapter turns of the reading session by action and trigger (kept in prefs). */
object ReaderStats {
    private const val PREFS = "novel_reader_stats"

    fun track(context: Context, action: String, trigger: String) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "${action}_$trigger"
        val turns = if (trigger == "chapter") "chapter_turns" else "page_turns"
        prefs.edit()
            .putInt(key, prefs.getInt(key, 0) + 1)
            .putInt(turns, prefs.getInt(turns, 0) + 1)
            .apply()
    }
}
