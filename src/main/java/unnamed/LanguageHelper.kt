/*
 * Builds an Accept-Language header value from the context's configured locales, most preferred
 * first.
 */
package unnamed

import android.content.Context
import java.util.Locale

object LanguageHelper {
    /** Accept-Language from the device locales, e.g. "de-DE,de;q=0.9,en;q=0.8". */
    @JvmStatic
    fun acceptLanguage(context: Context): String {
        val locales = context.resources.configuration.locales
        val tags = LinkedHashSet<String>()
        for (i in 0 until locales.size()) {
            val locale: Locale = locales[i]
            tags.add(locale.toLanguageTag())
            if (locale.language.isNotEmpty()) tags.add(locale.language)
        }
        if (tags.isEmpty()) tags.add("en")
        var quality = 10
        return tags.joinToString(",") { tag ->
            val part = if (quality == 10) tag else "$tag;q=0.$quality"
            // The first tag has no weight, and later tags get 0.9, 0.8 and so on down to 0.1.
            // Every tag after that also keeps q=0.1.
            if (quality > 1) quality--
            part
        }
    }
}
