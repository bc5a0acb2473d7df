package unnamed

import android.content.Context
import com.renviro.browser.R

/** The type shown on a feedback row: the thread's type as the server names it, else "Feedback". */
object FeedbackTypeLabels {
    @JvmStatic
    fun getLabel(context: Context, type: String?): String =
        if (type.isNullOrBlank()) context.getString(R.string.feedback_title) else type.trim()
}
