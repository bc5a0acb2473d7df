package unnamed

import android.content.Context
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The novel reader's settings (font size, line spacing, page-turn mode, theme), kept in prefs. */
class ExecutorHolder(val context: Context) {
    private val prefs = context.getSharedPreferences("novel_reader", Context.MODE_PRIVATE)

    /** The font size now and after every change. */
    fun fontSize(): Flow<Int> = callbackFlow {
        trySend(prefs.getInt(KEY_FONT_SIZE, 18))
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
            if (key == KEY_FONT_SIZE) trySend(p.getInt(KEY_FONT_SIZE, 18))
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    fun setFontSize(size: Int) {
        prefs.edit().putInt(KEY_FONT_SIZE, size).apply()
    }

    fun saveReaderSettings(state: NovelState) {
        prefs.edit()
            .putInt(KEY_FONT_SIZE, state.fontSize)
            .putFloat("line_spacing", state.lineSpacing)
            .putString("orientation", state.orientation.name)
            .putString("theme", state.theme.name)
            .apply()
    }

    private companion object {
        const val KEY_FONT_SIZE = "font_size"
    }
}
