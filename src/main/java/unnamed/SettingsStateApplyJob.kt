package unnamed

import kotlinx.coroutines.CoroutineScope

/** Applies loaded settings on the main thread; variant 0 applies the dark mode. */
class SettingsStateApplyJob(
    private val state: SettingsState,
    private val variant: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        NightModeSwitcher.setMode(DarkModeMapper.toNightMode(state.darkMode))
        return Unit
    }
}
