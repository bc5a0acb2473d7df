package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Variant 0 reads the current settings, variant 1 persists and applies the dark mode,
 * variant 2 returns the configured DNS-over-HTTPS endpoint.
 */
class SettingsLoader(
    private val settingsRepository: SettingsRepository,
    private val variant: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (variant) {
            0 -> settingsRepository.settings.first()
            1 -> {
                // Variant 0 reads the settings on the IO dispatcher. apply() writes
                // asynchronously, so the main-thread step does not wait for the preference to
                // reach disk.
                val state = withContext(Dispatchers.IO, SettingsLoader(settingsRepository, 0)) as SettingsState
                settingsRepository.prefs.edit().putString("dark_mode", state.darkMode.key).apply()
                withContext(Dispatchers.Main.immediate, SettingsStateApplyJob(state, 0))
                Unit
            }
            else -> {
                val state = settingsRepository.settings.first()
                // A whitespace-only endpoint trims to empty and gets the fallback too.
                val dohUrl = state.dohUrl.trim()
                // Fall back to the default resolver when no endpoint is configured
                if (dohUrl.length == 0) {
                    "https://doh.example/dns-query"
                } else {
                    dohUrl
                }
            }
        }

    companion object {
        /** BrowserApp's start-up migrations run on this single background thread. */
        @JvmField
        val executor: java.util.concurrent.ExecutorService = java.util.concurrent.Executors.newSingleThreadExecutor()
    }
}
