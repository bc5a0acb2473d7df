package unnamed

/** A chat model the user can pick; its name is what the AI API is asked for (saved as chatgpt_model). */
data class ChatModel(@JvmField val name: String)
