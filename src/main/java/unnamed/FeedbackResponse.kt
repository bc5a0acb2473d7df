package unnamed

/**
 * One feedback thread of the user's feedback list (`/api/v1/feedback/threads`): its id, title,
 * first message, type and creation time ("yyyy-MM-ddTHH:mm:ssZ").
 */
data class FeedbackResponse(
    @JvmField val threadId: String,
    @JvmField val title: String?,
    @JvmField val content: String?,
    @JvmField val type: String?,
    @JvmField val createdAt: String?,
)
