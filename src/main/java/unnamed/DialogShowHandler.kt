/*
 * Takes over the dialog's send button once the dialog is shown, so a tap runs submit instead of
 * AlertDialog's usual close-on-click. submit checks the text, sends it on the IO dispatcher in the
 * activity's lifecycle scope, and then either closes the dialog and reloads or turns the button
 * back on.
 */
package unnamed

import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.renviro.app.ui.FeedbackActivity
import com.renviro.browser.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Kind 2: the "new feedback" dialog (ClickDispatcher 5). Its send button posts the subject, message
 * and contact as a new conversation (`POST /api/v1/feedback/threads`); the dialog stays open while
 * the message is blank or the send failed, and on success it closes and the list reloads.
 */
class DialogShowHandler(
    private val dialog: AlertDialog,
    private val subjectInput: TextInputEditText,
    private val bodyInput: TextInputEditText,
    private val contactInput: TextInputEditText,
    private val activity: FeedbackActivity,
    private val kind: Int,
) : DialogInterface.OnShowListener {
    override fun onShow(shown: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { submit() }
    }

    private fun submit() {
        val body = bodyInput.text?.toString()?.trim().orEmpty()
        // Only the message is required; a blank subject or contact is sent as an empty string.
        if (body.isEmpty()) {
            Toast.makeText(activity, R.string.feedback_body_required, Toast.LENGTH_SHORT).show()
            return
        }
        val subject = subjectInput.text?.toString()?.trim().orEmpty()
        val contact = contactInput.text?.toString()?.trim().orEmpty()
        val send = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // The button stays off while the request runs, so a second tap cannot post the same
        // conversation twice. It is turned back on only on failure, because success closes the
        // dialog.
        send.isEnabled = false
        activity.lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // The device id is read from the settings the first time it is needed, then
                    // kept on the activity for later sends.
                    if (activity.deviceId.isBlank()) activity.deviceId = activity.settingsRepo.getDeviceId()
                    val payload = JSONObject().put("device_id", activity.deviceId).put("subject", subject).put("body", body).put("contact", contact)
                    FeedbackApi.request("POST", "/api/v1/feedback/threads", payload)
                }
                dialog.dismiss()
                activity.refreshThreads()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                send.isEnabled = true
                Toast.makeText(activity, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
