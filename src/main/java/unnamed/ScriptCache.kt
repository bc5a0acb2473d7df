package unnamed

/** The page script (asset translation/page_translate.js), read once per process. */
object ScriptCache {
    @Volatile
    @JvmStatic
    var script: String? = null
}
