package unnamed

import com.renviro.app.data.ChatGptConversationEntity

/** The app database's `chatgpt_conversations` table. */
interface ChatGptConversationDao {
    /** Every saved conversation, the latest first. */
    suspend fun getAll(): List<ChatGptConversationEntity>

    suspend fun getById(id: Long): ChatGptConversationEntity?
}
