package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renviro.app.data.ChatGptConversationEntity

/** Room-style implementation of [ChatGptConversationDao] over the `chatgpt_conversations` table. */
class ChatGptConversationDao_Impl(
    @JvmField val db: RoomDatabase,
) : ChatGptConversationDao {
    override suspend fun getAll(): List<ChatGptConversationEntity> = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM chatgpt_conversations ORDER BY updatedAt DESC, id DESC")
        try {
            val list = ArrayList<ChatGptConversationEntity>()
            while (statement.step()) list.add(read(statement))
            list
        } finally {
            statement.close()
        }
    }

    override suspend fun getById(id: Long): ChatGptConversationEntity? = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM chatgpt_conversations WHERE id = ? LIMIT 1")
        try {
            statement.bindLong(1, id)
            if (statement.step()) read(statement) else null
        } finally {
            statement.close()
        }
    }

    private fun read(statement: SQLiteStatement): ChatGptConversationEntity {
        fun column(name: String) = getColumnIndexOrThrow(statement, name)
        return ChatGptConversationEntity(
            statement.getLong(column("id")),
            statement.getText(column("title")),
            statement.getText(column("preview")),
            statement.getText(column("messagesJson")),
            statement.getLong(column("createdAt")),
            statement.getLong(column("updatedAt")),
            statement.getText(column("agentSlug")),
        )
    }
}
