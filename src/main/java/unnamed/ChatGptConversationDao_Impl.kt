/*
 * Implements the conversation DAO with hand-written SQL on Room connections. getAll, getById,
 * delete and deleteAll each run on a connection obtained through performSuspending: the reads are
 * read-only, and the deletes run in a transaction. insert and update take a connection the caller
 * already holds, so a caller can combine them in its own transaction. Rows are mapped to entities
 * by column name through read, and readAll is static so that code already on a connection can list
 * conversations.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room.util.getLastInsertedRowId
import com.renviro.app.data.ChatGptConversationEntity

/** Room-style implementation of [ChatGptConversationDao] over the `chatgpt_conversations` table. */
class ChatGptConversationDao_Impl(
    override val db: RoomDatabase,
) : ChatGptConversationDao {
    override suspend fun getAll(): List<ChatGptConversationEntity> = performSuspending(db, true, false) { readAll(it) }

    override fun insert(connection: SQLiteConnection, entity: ChatGptConversationEntity): Long {
        val statement = connection.prepare(
            "INSERT INTO chatgpt_conversations (title, preview, messagesJson, createdAt, updatedAt, agentSlug) VALUES (?, ?, ?, ?, ?, ?)"
        )
        try {
            // bind fills parameters 1 to 6 in the same column order as the INSERT list.
            bind(statement, entity)
            statement.step()
        } finally {
            statement.close()
        }
        // The new row's id is read on the same connection right after the step, before another
        // insert on that connection could change it.
        return getLastInsertedRowId(connection)
    }

    override fun update(connection: SQLiteConnection, entity: ChatGptConversationEntity) {
        val statement = connection.prepare(
            "UPDATE chatgpt_conversations SET title = ?, preview = ?, messagesJson = ?, createdAt = ?, updatedAt = ?, agentSlug = ? WHERE id = ?"
        )
        try {
            bind(statement, entity)
            // Parameter 7 is the WHERE id; when no row has that id the statement changes nothing
            // and raises no error.
            statement.bindLong(7, entity.id)
            statement.step()
        } finally {
            statement.close()
        }
    }

    override suspend fun delete(id: Long) = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM chatgpt_conversations WHERE id = ?")
        try {
            statement.bindLong(1, id)
            statement.step()
        } finally {
            statement.close()
        }
        // The explicit Unit makes the block return Unit instead of the Boolean that step gives.
        Unit
    }

    override suspend fun deleteAll() = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM chatgpt_conversations")
        try {
            statement.step()
        } finally {
            statement.close()
        }
        Unit
    }

    private fun bind(statement: SQLiteStatement, entity: ChatGptConversationEntity) {
        statement.bindText(1, entity.title)
        statement.bindText(2, entity.preview)
        statement.bindText(3, entity.messagesJson)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
        statement.bindText(6, entity.agentSlug)
    }

    override suspend fun getById(id: Long): ChatGptConversationEntity? = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM chatgpt_conversations WHERE id = ? LIMIT 1")
        try {
            statement.bindLong(1, id)
            // An unknown id gives null; LIMIT 1 keeps at most one row, and only the first step is
            // read.
            if (statement.step()) read(statement) else null
        } finally {
            statement.close()
        }
    }

    companion object {
        /** Every saved conversation, the latest first, read on an open connection. */
        @JvmStatic
        fun readAll(connection: SQLiteConnection): List<ChatGptConversationEntity> {
            // Rows with the same updatedAt are ordered by id, highest first, so the order is
            // stable.
            val statement = connection.prepare("SELECT * FROM chatgpt_conversations ORDER BY updatedAt DESC, id DESC")
            try {
                val list = ArrayList<ChatGptConversationEntity>()
                while (statement.step()) list.add(read(statement))
                return list
            } finally {
                statement.close()
            }
        }

        private fun read(statement: SQLiteStatement): ChatGptConversationEntity {
            // Each column index is looked up by name for every row, so a table that lacks a column
            // throws instead of reading the wrong field.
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
}
