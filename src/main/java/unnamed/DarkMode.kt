package unnamed

import androidx.appcompat.app.AppCompatDelegate

/** The dark-mode setting; [key] is its stored value (prefs and DataStore "dark_mode"). */
enum class DarkMode(@JvmField val key: String) {
    FOLLOW_SYSTEM("follow_system"),
    ON("on"),
    OFF("off");

    companion object {
        /** A missing or unknown value falls back to following the system. */
        @JvmStatic
        fun fromKey(key: String?): DarkMode = entries.firstOrNull { it.key == key } ?: FOLLOW_SYSTEM
    }
}

object DarkModeMapper {
    @JvmStatic
    fun toNightMode(mode: DarkMode): Int = when (mode) {
        DarkMode.FOLLOW_SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        DarkMode.ON -> AppCompatDelegate.MODE_NIGHT_YES
        DarkMode.OFF -> AppCompatDelegate.MODE_NIGHT_NO
    }
}

object NightModeSwitcher {
    /** Applies an AppCompatDelegate night mode unless it is already in force. */
    @JvmStatic
    fun setMode(nightMode: Int) {
        if (AppCompatDelegate.getDefaultNightMode() != nightMode) {
            AppCompatDelegate.setDefaultNightMode(nightMode)
        }
    }
}
