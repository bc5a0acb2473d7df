/*
 * Inflates the feedback-detail layout and keeps its root together with the thread text, the
 * message field and the submit button, each found by id under that root.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.renviro.browser.R

/** Hand-written view binding of res/layout/activity_feedback_detail.xml (FeedbackDetailActivity). */
class DetailBinding(
    @JvmField val root: View,
    @JvmField val threadView: TextView, // feedback_thread
    @JvmField val bodyInput: TextInputEditText, // feedback_body
    @JvmField val submitButton: MaterialButton, // feedback_submit
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DetailBinding {
            // No parent is passed, so the root comes back unattached and the caller must place it,
            // for example as the activity's content view.
            val root = inflater.inflate(R.layout.activity_feedback_detail, null)
            return DetailBinding(root, root.findViewById(R.id.feedback_thread), root.findViewById(R.id.feedback_body), root.findViewById(R.id.feedback_submit))
        }
    }
}
