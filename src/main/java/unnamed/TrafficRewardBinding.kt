package unnamed

import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator

/** Hand-written binding of activity_main's home_traffic_reward card. */
class TrafficRewardBinding(
    @JvmField val root: LinearLayout, // home_traffic_reward
    @JvmField val claimButton: MaterialButton, // button_traffic_reward_claim
    @JvmField val claimRow: LinearLayout, // layout_traffic_reward_claim
    @JvmField val progress: LinearProgressIndicator, // progress_traffic_reward_month
    @JvmField val claimText: TextView, // text_traffic_reward_claim_title
    @JvmField val dailyText: TextView, // text_traffic_reward_daily
    @JvmField val footerText: TextView, // text_traffic_reward_footer
    @JvmField val monthText: TextView, // text_traffic_reward_headline
    @JvmField val usageText: TextView, // text_traffic_reward_usage
)
