package unnamed

/** The app's language and country as the backend is told them (query lang/country, X-App-* headers). */
data class LocaleInfo(@JvmField val language: String, @JvmField val country: String)
