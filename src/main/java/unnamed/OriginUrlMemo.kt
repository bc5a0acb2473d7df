package unnamed

import android.content.Context

/** The theme-colour lookup under the name TranslateMenuItemUpdater uses ([ThemeColors]). */
object OriginUrlMemo {
    fun resolveColor(context: Context, attr: Int, fallback: Int): Int = ThemeColors.resolveColor(context, attr, fallback)
}
