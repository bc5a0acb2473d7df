package unnamed

import android.widget.LinearLayout
import android.widget.TextView

/**
 * Hand-written binding of a home stats card (home_adblock_stats: blocked / saved / time;
 * home_vpn_stats: latency / line / traffic).
 */
class StatsBinding(
    @JvmField val root: LinearLayout,
    @JvmField val primaryValue: TextView,
    @JvmField val secondaryValue: TextView,
    @JvmField val tertiaryValue: TextView,
)
