package unnamed

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.graphics.drawable.IconCompat
import com.renviro.app.BrowserApp
import com.renviro.app.data.AppDatabase
import kotlinx.coroutines.CoroutineScope

/** The app-wide objects (database, scope) of the running BrowserApp, and the launcher shortcuts. */
object AppComponent {
    @JvmStatic
    fun get(): AppComponent = this

    fun database(): AppDatabase = BrowserApp.get().database

    val appScope: CoroutineScope
        get() = BrowserApp.get().appScope

    /** A launcher shortcut [id] that starts MainActivity with [action]. */
    @JvmStatic
    fun shortcut(context: Context, id: String, labelRes: Int, iconRes: Int, rank: Int, action: String): ShortcutInfoCompat {
        val intent = Intent(action).setClassName(context, "com.renviro.app.MainActivity")
        return ShortcutInfoCompat.Builder(context, id)
            .setShortLabel(context.getString(labelRes))
            .setIcon(IconCompat.createWithResource(context, iconRes))
            .setRank(rank)
            .setIntent(intent)
            .build()
    }
}
