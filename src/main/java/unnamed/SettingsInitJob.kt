/*
 * Suspend jobs for the settings screen, chosen by variant inside run. Variant 0 loads settings,
 * and 3 fills every widget from one settings snapshot. Variant 2 clears history through variant 1
 * on Dispatchers.IO and then shows a toast. Variants 4 and 5 only call syncState, and any other
 * variant returns the trimmed DoH URL or a fixed fallback. Variants that nest others, such as 2
 * running 1 and 3 running syncState, do the heavy step on IO and return to the caller's context
 * before touching views.
 */
package unnamed

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Toast
import com.renviro.app.ui.SettingsActivity
import com.renviro.browser.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Suspend lambdas for `SettingsActivity`.
 */
class SettingsInitJob(
    private val variant: Int,
    private val settingsActivity: SettingsActivity,
) : suspend (CoroutineScope) -> Unit {
    /** The form the settings buttons launch (SettingsClickListener 4: clear history). */
    constructor(settingsActivity: SettingsActivity, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?, variant: Int) :
        this(variant, settingsActivity)

    /**
     * Delegates to run and drops its result, which is only meaningful for the URL variant.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    suspend fun run(): Any? {
        when (variant) {
            0 -> {
                try {
                    settingsActivity.loadSettings()
                    settingsActivity.refreshStatus()
                } finally {
                    settingsActivity.isLoading = false
                }
            }
            1 -> settingsActivity.dataRepo.clearHistory()
            2 -> {
                try {
                    withContext(Dispatchers.IO) {
                        SettingsInitJob(1, settingsActivity).run()
                    }
                    // The success toast appears only after the IO work completes without throwing.
                    Toast.makeText(
                        settingsActivity,
                        R.string.history_cleared_toast,
                        Toast.LENGTH_SHORT,
                    ).show()
                } catch (t: Exception) {
                    // Cancellation is rethrown so it propagates normally instead of showing an
                    // error toast.
                    if (t is CancellationException) throw t
                    // When the exception has no message, its simple class name is shown instead.
                    val msg = t.message ?: t.javaClass.simpleName
                    Toast.makeText(settingsActivity, msg, Toast.LENGTH_LONG).show()
                }
            }
            3 -> {
                // first() takes a single snapshot, so later settings changes do not update these
                // widgets.
                val settings = settingsActivity.settingsRepo.settings.first()
                val b = settingsActivity.binding
                b.switchJavaScript.isChecked = settings.javaScriptEnabled
                b.switchBlockPopups.isChecked = settings.blockPopups

                // The listener is detached while isChecked is set, so this programmatic change
                // does not reach SettingsCheckListener, and it is reattached afterwards.
                b.switchDoh.setOnCheckedChangeListener(null)
                b.switchDoh.isChecked = settings.dohEnabled
                b.switchDoh.setOnCheckedChangeListener(SettingsCheckListener(settingsActivity, 2))

                b.switchDesktopMode.setOnCheckedChangeListener(null)
                b.switchDesktopMode.isChecked = settings.desktopMode
                b.switchDesktopMode.setOnCheckedChangeListener(SettingsCheckListener(settingsActivity, 3))

                b.switchAnalytics.setOnCheckedChangeListener(null)
                // An absent "enabled" key reads as false.
                b.switchAnalytics.isChecked = settingsActivity.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE).getBoolean("enabled", false)
                b.textAnalyticsHint.setText(R.string.settings_analytics_hint_default_on)
                b.switchAnalytics.setOnCheckedChangeListener(SettingsCheckListener(settingsActivity, 4))

                b.editBlockedDomains.setText(DomainMatcher.toText(settings.blockedDomains))
                b.editDohUrl.setText(settings.dohUrl)
                settingsActivity.updateDohUrl(settings.dohUrl)
                settingsActivity.updateNetworkMode(settings.networkMode)

                val adapter = SearchEngineAdapter(
                    settingsActivity,
                    SearchEngine.entries,
                    settings,
                )
                b.spinnerSearchEngine.adapter = adapter
                // Selection by ordinal works because the adapter lists SearchEngine.entries in
                // declaration order; passing false disables the animation.
                b.spinnerSearchEngine.setSelection(settings.searchEngine.ordinal, false)

                // Labels follow DarkMode.entries order, so position equals ordinal for
                // setSelection.
                val darkLabels = DarkMode.entries.map { mode ->
                    when (mode) {
                        DarkMode.FOLLOW_SYSTEM -> settingsActivity.getString(R.string.dark_follow)
                        DarkMode.ON -> settingsActivity.getString(R.string.dark_on)
                        DarkMode.OFF -> settingsActivity.getString(R.string.dark_off)
                    }
                }
                b.spinnerDarkMode.adapter = ArrayAdapter(
                    settingsActivity,
                    android.R.layout.simple_spinner_dropdown_item,
                    darkLabels,
                )
                b.spinnerDarkMode.setSelection(settings.darkMode.ordinal, false)
                NightModeSwitcher.setMode(DarkModeMapper.toNightMode(settings.darkMode))

                // syncState runs on IO, and refreshStatus runs after it on the caller's context.
                withContext(Dispatchers.IO) { settingsActivity.syncState() }
                settingsActivity.refreshStatus()
            }
            4 -> settingsActivity.syncState()
            5 -> settingsActivity.syncState()
            else -> {
                val raw = settingsActivity.settingsRepo.settings.first().dohUrl.trim()
                // A blank or whitespace-only URL, such as "  ", trims to empty and returns the
                // fallback.
                return if (raw.isEmpty()) "https://dns.example/dns-query"
                else raw
            }
        }
        // Every variant except the last returns Unit.
        return Unit
    }
}
