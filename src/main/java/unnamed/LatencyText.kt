package unnamed

import android.content.Context
import com.renviro.browser.R

/**
 * A probe's latency as the home VPN card and the probe lists show it: "Measuring…" while probing,
 * "Timeout" when unreachable, else "<n> ms"; coloured green up to 300 ms, orange up to 800 ms,
 * red above, grey when there is no measurement.
 */
object LatencyText {
    @JvmStatic
    fun label(context: Context, reachable: Boolean, latencyMs: Long, probing: Boolean): String = when {
        probing -> context.getString(R.string.secure_dns_status_probing)
        !reachable || latencyMs < 0L -> context.getString(R.string.sheets_latency_failed)
        else -> context.getString(R.string.sheets_latency_ms, latencyMs)
    }

    @JvmStatic
    fun color(latencyMs: Long, context: Context, reachable: Boolean): Int = context.getColor(
        when {
            !reachable || latencyMs < 0L -> R.color.probe_latency_na
            latencyMs <= 300L -> R.color.probe_latency_good
            latencyMs <= 800L -> R.color.probe_latency_mid
            else -> R.color.probe_latency_bad
        }
    )
}
