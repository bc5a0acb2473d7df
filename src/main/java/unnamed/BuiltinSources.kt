/*
 * Reads the bundled source definitions, puts the configured base address in place of each {{base}}
 * placeholder and parses the result into BookSource objects. load turns them into SourceOption
 * rows, while bookSources merges them with the stored sources and keeps only the enabled ones.
 */
package unnamed

import android.content.Context
import com.renviro.app.data.novel.NovelDatabase
import io.legado.app.data.entities.BookSource
import org.json.JSONArray

/**
 * The book sources shipped in assets/novel/builtin_sources.json. Their URLs start with {{base}},
 * the book site's address from the setting novel_sources/base_url.
 */
object BuiltinSources {
    const val PREFS = "novel_sources"
    const val KEY_BASE_URL = "base_url"
    private const val ASSET = "novel/builtin_sources.json"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8790"

    private fun definitions(context: Context): List<BookSource> {
        // Trailing slashes are cut from a stored base, so a template such as "{{base}}/x" never
        // gets a double slash; with no stored value the default is used.
        val base = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_BASE_URL, null)?.trimEnd('/') ?: DEFAULT_BASE_URL
        val text = context.assets.open(ASSET).use { it.readBytes().toString(Charsets.UTF_8) }
        val arr = JSONArray(text.replace("{{base}}", base))
        return (0 until arr.length()).map { BookSource.fromJson(arr.getJSONObject(it)) }
    }

    fun load(context: Context): List<SourceOption> =
        definitions(context).map { SourceOption(it.bookSourceUrl, it.bookSourceName, it.enabled, it.bookSourceUrl) }

    /** Enabled built-in sources, then the enabled sources stored in the database. */
    suspend fun bookSources(context: Context): List<BookSource> {
        // An unreadable or malformed asset yields no built-in sources instead of failing, and a
        // stored source whose JSON fails to parse is dropped.
        val builtin = runCatching { definitions(context) }.getOrDefault(emptyList())
        val stored = NovelDatabase.getInstance(context).sourceDao().getEnabled()
            .mapNotNull { runCatching { BookSource.fromJson(it.jsonText) }.getOrNull() }
        return (builtin + stored).filter { it.enabled }
    }
}
