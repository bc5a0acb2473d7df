package unnamed

import android.content.Context

object LocaleUtils {
    /** True when the app's current locale is a Chinese one. */
    fun isChinese(context: Context): Boolean {
        val locales = context.resources.configuration.locales
        return !locales.isEmpty && locales[0].language.equals("zh", ignoreCase = true)
    }
}
