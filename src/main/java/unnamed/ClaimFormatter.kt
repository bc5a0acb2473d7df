package unnamed

import android.content.Context
import com.renviro.browser.R

/**
 * Reward amounts (MB) as the reward card shows them: below 1024 in MB, from 1024 on in GB, as a
 * whole number when it is one (2048 gives "2 GB", 1536 gives "1.5 GB").
 */
object ClaimFormatter {
    @JvmStatic
    fun format(context: Context, mb: Int): String {
        if (mb < 1024) return context.getString(R.string.home_traffic_reward_mb, mb)
        val gb = mb / 1024.0
        val whole = gb.toLong()
        return if (gb == whole.toDouble()) {
            context.getString(R.string.home_traffic_reward_gb_whole, whole)
        } else {
            context.getString(R.string.home_traffic_reward_gb_frac, gb)
        }
    }
}
