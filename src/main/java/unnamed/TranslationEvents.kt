package unnamed

/**
 * Tells the screen that a tab's translation state changed, so its menu item is redrawn. The
 * listener is TranslationManager.resetScreenshot, a function of the tab id.
 */
object TranslationEvents {
    @JvmStatic
    fun notifyChanged(listener: Any?, tab: String) {
        @Suppress("UNCHECKED_CAST")
        (listener as? (String) -> Any?)?.invoke(tab)
    }
}
