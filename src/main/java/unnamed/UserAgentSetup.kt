package unnamed

import android.webkit.WebSettings
import androidx.webkit.UserAgentMetadata
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

/** Makes the UA client hints agree with the chosen user agent (desktop or mobile). */
object UserAgentSetup {
    @JvmStatic
    fun configure(settings: WebSettings, userAgent: String, mobile: Boolean) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.USER_AGENT_METADATA)) return
        val platform = if (mobile) "Android" else "Windows"
        val metadata = UserAgentMetadata.Builder(WebSettingsCompat.getUserAgentMetadata(settings))
            .setMobile(mobile)
            .setPlatform(platform)
            .build()
        WebSettingsCompat.setUserAgentMetadata(settings, metadata)
    }
}
