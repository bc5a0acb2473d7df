/*
 * Gathers the settings screen's views into one object, so callers reach each switch, field,
 * spinner and button through a field instead of a lookup. bind takes the inflated root, which must
 * itself be the ScrollView, and finds every child by id. It passes them to the constructor by
 * position, so the argument order in bind has to follow the constructor's parameter order.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.renviro.browser.R

/** View binding of layout activity_settings. */
class SettingsBinding(
    @JvmField val root: ScrollView,
    @JvmField val switchJavaScript: SwitchCompat,
    @JvmField val switchBlockPopups: SwitchCompat,
    @JvmField val switchDesktopMode: SwitchCompat,
    @JvmField val switchDoh: SwitchCompat,
    @JvmField val editDohUrl: EditText,
    @JvmField val switchAnalytics: SwitchCompat,
    @JvmField val textAnalyticsHint: TextView,
    @JvmField val editBlockedDomains: EditText,
    @JvmField val spinnerSearchEngine: Spinner,
    @JvmField val spinnerDarkMode: Spinner,
    @JvmField val textStatus: TextView,
    @JvmField val buttonSave: Button,
    @JvmField val buttonClearHistory: Button,
    @JvmField val buttonClearData: Button,
    @JvmField val buttonAdblockLists: Button,
    @JvmField val buttonCustomizeMenu: Button,
    @JvmField val saveDnsButton: Button,
    @JvmField val buttonClearCookies: Button,
    @JvmField val buttonTranslateLanguage: Button,
    @JvmField val buttonDefaultBrowser: Button,
    @JvmField val buttonResetVpnTraffic: Button,
    @JvmField val buttonEchLog: Button,
    @JvmField val buttonFeedback: Button,
    @JvmField val buttonBrowserHome: Button,
) {
    /** The names SettingsClickListener reads the DNS fields under. */
    @JvmField val domainListInput: EditText = editBlockedDomains
    /**
     * Both extra names refer to the same view objects as editBlockedDomains and editDohUrl, so
     * text set through either name shows in the one field.
     */
    @JvmField val dnsUrlInput: EditText = editDohUrl

    companion object {
        /**
         * A root that is not a ScrollView fails the cast. An id missing from the layout gives
         * null, which the non-null constructor parameters reject with an exception, so a layout
         * change shows up here at once. Some ids differ from the field names: text_settings_status
         * fills textStatus, and button_save_settings fills buttonSave.
         */
        @JvmStatic
        fun bind(view: View) = SettingsBinding(
            view as ScrollView,
            view.findViewById(R.id.switch_javascript),
            view.findViewById(R.id.switch_block_popups),
            view.findViewById(R.id.switch_desktop_mode),
            view.findViewById(R.id.switch_doh),
            view.findViewById(R.id.edit_doh_url),
            view.findViewById(R.id.switch_analytics),
            view.findViewById(R.id.text_analytics_hint),
            view.findViewById(R.id.edit_blocked_domains),
            view.findViewById(R.id.spinner_search_engine),
            view.findViewById(R.id.spinner_dark_mode),
            view.findViewById(R.id.text_settings_status),
            view.findViewById(R.id.button_save_settings),
            view.findViewById(R.id.button_clear_history),
            view.findViewById(R.id.button_clear_data),
            view.findViewById(R.id.button_adblock_lists),
            view.findViewById(R.id.button_customize_menu),
            view.findViewById(R.id.button_save_dns),
            view.findViewById(R.id.button_clear_cookies),
            view.findViewById(R.id.button_translate_language),
            view.findViewById(R.id.button_default_browser),
            view.findViewById(R.id.button_reset_vpn_traffic),
            view.findViewById(R.id.button_ech_log),
            view.findViewById(R.id.button_feedback),
            view.findViewById(R.id.button_browser_home),
        )
    }
}
