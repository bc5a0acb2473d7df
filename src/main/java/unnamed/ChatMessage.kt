package unnamed

/** One chat turn: role "user" or "assistant", its text (markdown for answers), and whether it is an error line. */
class ChatMessage(
    @JvmField val role: String,
    @JvmField var content: String,
    @JvmField val isError: Boolean = false,
)
