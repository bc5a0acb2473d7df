package unnamed

/** The app database's `chatgpt_conversations` table. */
interface ChatGptConversationDao
