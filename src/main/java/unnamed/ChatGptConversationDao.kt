package unnamed

import com.renviro.app.data.ChatGptConversationEntity

/** The app database's `chatgpt_conversations` table. */
interface ChatGptConversationDao {
    /** Every saved conversation, the latest first. */
    suspend fun getAll(): List<ChatGptConversationEntity>

    suspend fun getById(id: Long): ChatGptConversationEntity?

    /** The database the conversations are in (for steps run on its connection, e.g. [SaveEntityTask]). */
    val db: androidx.room.RoomDatabase

    /** Adds [entity] as a new row (its id is ignored); the new row's id. */
    fun insert(connection: androidx.sqlite.SQLiteConnection, entity: ChatGptConversationEntity): Long

    /** Replaces every field but the id of the row with [entity]'s id. */
    fun update(connection: androidx.sqlite.SQLiteConnection, entity: ChatGptConversationEntity)

    suspend fun delete(id: Long)

    suspend fun deleteAll()
}
