package unnamed

import android.content.Context

/** Reads the language and country of the context's first configured locale. */
object LocaleResolver {
    @JvmStatic
    fun resolve(context: Context): LocaleInfo {
        val locales = context.resources.configuration.locales
        if (locales.isEmpty) return LocaleInfo("", "")
        val locale = locales[0]
        return LocaleInfo(locale.language.orEmpty(), locale.country.orEmpty())
    }
}
