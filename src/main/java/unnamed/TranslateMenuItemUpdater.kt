/*
 * Restyles the translate entry of the browser menu from two flags. While a translation is in
 * progress, or when offering to show the original, the icon and label use the primary color with a
 * fixed label. Otherwise the label names the target language in the secondary text color. The
 * target language comes from settings, falling back to the catalog default.
 */
package unnamed

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.renviro.app.MainActivity
import com.renviro.browser.R

class TranslateMenuItemUpdater(
    private val activity: MainActivity,
    private val showOriginal: Boolean,
    private val translating: Boolean,
) {
    suspend fun update() {
        val targetCode = activity.settingsRepo.readTargetLanguage()
            ?: TranslationCatalog.defaultResolvedCode()
        val langName = activity.getString(
            TranslationCatalog.labelRes(targetCode),
        )
        // If the menu has no view for the translate item, update returns before changing anything.
        val grid = activity.browserMenu.getItemView(NavigationEvent.TRANSLATE_PAGE) ?: return
        val icon = grid.findViewById<ImageView>(R.id.menu_action_icon)
        val label = grid.findViewById<TextView>(R.id.menu_action_label)
        val ctx = grid.context
        val normalIcon = OriginUrlMemo.resolveColor(ctx, R.attr.colorPrimary, Color.BLACK)
        val normalText = OriginUrlMemo.resolveColor(ctx, android.R.attr.textColorPrimary, Color.BLACK)
        val normalSecondary = OriginUrlMemo.resolveColor(ctx, android.R.attr.textColorSecondary, Color.GRAY)

        // translating is checked first, so it wins when both flags are true.
        when {
            translating -> {
                icon.setColorFilter(normalIcon)
                label.setTextColor(normalIcon)
                label.setText(R.string.translate_in_progress)
            }
            showOriginal -> {
                icon.setColorFilter(normalIcon)
                label.setTextColor(normalIcon)
                label.setText(R.string.menu_grid_show_original)
            }
            else -> {
                icon.setColorFilter(normalText)
                label.setTextColor(normalSecondary)
                label.text = ctx.getString(R.string.menu_grid_translate_to, langName)
            }
        }
    }
}
