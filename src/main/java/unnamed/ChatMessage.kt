package unnamed

/** One chat turn: role "user" or "assistant", its text (markdown for answers), and whether it is an error line. */
class ChatMessage(
    @JvmField val role: String,
    @JvmField var content: String,
    @JvmField val isError: Boolean = false,
) {
    /** The text, as a saved conversation's turn names it. */
    val body: String get() = content
}
