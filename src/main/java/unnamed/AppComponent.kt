package unnamed

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.graphics.drawable.IconCompat
import com.renviro.app.data.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * What the app's tasks share: its context, the app database and a scope that outlives every
 * screen. The Application sets it up once with [init] at the start of onCreate.
 */
class AppComponent private constructor(@JvmField val context: Context) {
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun database(): AppDatabase = AppDatabase.getInstance(context)

    companion object {
        @Volatile
        private var instance: AppComponent? = null

        @JvmStatic
        fun get(): AppComponent = instance ?: throw IllegalStateException("AppComponent.init was not called")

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

        @JvmStatic
        fun init(context: Context): AppComponent =
            AppComponent(context.applicationContext).also { instance = it }
    }
}
