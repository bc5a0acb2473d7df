/*
 * Inflates activity_music_settings without a parent and looks up the storage-usage text and the
 * two buttons by id, handing the views over as one object.
 */
package unnamed

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.renviro.browser.R

/** View binding of activity_music_settings. */
class ActivityMusicSettingsBinding(
    val root: LinearLayout,
    val storageUsageText: TextView,
    val clearCacheButton: Button,
    val deleteAllButton: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMusicSettingsBinding {
            // The layout's root must be a LinearLayout, or the cast throws; the caller attaches
            // root itself.
            val root = inflater.inflate(R.layout.activity_music_settings, null, false) as LinearLayout
            return ActivityMusicSettingsBinding(
                root,
                root.findViewById(R.id.storage_usage_text),
                root.findViewById(R.id.clear_cache_button),
                root.findViewById(R.id.delete_all_button),
            )
        }
    }
}
