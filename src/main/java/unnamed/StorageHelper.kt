package unnamed

import android.content.Context
import android.util.Log

/** The app's storage: the start-up report of the free and total space of its data directory. */
object StorageHelper {
    fun reportStorage(context: Context) {
        val dir = context.filesDir
        Log.i("Storage", "app storage: ${dir.usableSpace} of ${dir.totalSpace} bytes free")
    }
}
