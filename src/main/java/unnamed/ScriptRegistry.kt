package unnamed

/** The process-wide music-source script loader, set once by BrowserApp at start-up. */
object ScriptRegistry {
    @Volatile
    @JvmStatic
    var loader: BuiltinScriptLoader? = null
}
