package unnamed

/** One feedback conversation with the developers: what it is about, its state and its messages in order. */
data class FeedbackThread(
    @JvmField val threadId: String,
    @JvmField val subject: String,
    @JvmField val status: String,
    @JvmField val messages: List<FeedbackMessage>,
)

/** One message of a feedback conversation; author is "user" or "staff". */
data class FeedbackMessage(@JvmField val author: String, @JvmField val body: String, @JvmField val createdAt: Long)

/** One page of the device's feedback conversations and how many there are in all. */
data class FeedbackThreadPage(@JvmField val threads: List<FeedbackThread>, @JvmField val total: Int)

/** The backend answered a feedback request with a status other than 2xx. */
class FeedbackApiException(@JvmField val statusCode: Int, message: String?) : Exception(message)
