package unnamed

import android.content.Context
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

        @JvmStatic
        fun init(context: Context): AppComponent =
            AppComponent(context.applicationContext).also { instance = it }
    }
}
