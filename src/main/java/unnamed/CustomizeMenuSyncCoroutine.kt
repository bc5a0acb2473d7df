/*
 * Persists a menu selection to the settings DataStore. When old and new match on both keys and
 * labels, the stored entries are removed. Otherwise the names from old are written as comma-joined
 * strings.
 */
package unnamed

import androidx.datastore.preferences.core.edit
import com.renviro.app.ui.CustomizeMenuActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun syncSelection(
    old: SelectionState,
    new: SelectionState,
    activity: CustomizeMenuActivity
) {
    if (old.keys == new.keys && old.labels == new.labels) {
        activity.settingsRepo.dataStore.edit { prefs ->
            prefs.remove(MENU_KEYS_PREF)
            prefs.remove(MENU_LABELS_PREF)
        }
    } else {
        val repo = activity.settingsRepo
        // Names are joined with commas. For example, keys A and B become "A,B", and an empty list
        // gives an empty string.
        val keys = old.keys.joinToString(",") { it.name }
        val labels = old.labels.joinToString(",") { it.name }
        repo.dataStore.edit { prefs ->
            prefs[MENU_KEYS_PREF] = keys
            prefs[MENU_LABELS_PREF] = labels
        }
    }
}

/**
 * Runs the same sync on Dispatchers.IO and returns once it finishes.
 */
suspend fun syncSelectionInBackground(
    old: SelectionState,
    new: SelectionState,
    activity: CustomizeMenuActivity
) = withContext(Dispatchers.IO) {
    syncSelection(old, new, activity)
}
