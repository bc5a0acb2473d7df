/*
 * Saves a chat conversation row, inserting when no row is found for the id and otherwise rewriting
 * the found row. Messages are stored as one JSON object holding "session_key" and a "messages"
 * array of role/body objects. That same JSON is where a blank session key is recovered from. The
 * insert path returns the id produced by the database call. The update path keeps the row id and
 * creation time and returns the id it was given.
 */
package unnamed

import androidx.room.util.performSuspending
import com.renviro.app.data.ChatGptConversationEntity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Inserts or updates a conversation. A blank session key or model falls back to the
 * values stored with the existing conversation.
 */
suspend fun chatGptConversationSave(
    dataSource: HistoryRepository,
    conversationId: Long,
    sessionKey: String,
    model: String,
    title: String,
    messages: ArrayList<ChatTurn>,
    summary: String,
    timestamp: Long,
): Long {
    val database = dataSource.conversationDao
    var entity: ChatGptConversationEntity? = null
    // An id of zero or below skips the lookup, so the call always inserts a new row.
    if (conversationId > 0) {
        entity = database.getById(conversationId)
    }
    var resolvedSessionKey = sessionKey.trim()
    if (resolvedSessionKey.isBlank()) {
        val json = entity?.messagesJson
        resolvedSessionKey = if (!json.isNullOrBlank()) {
            // Stored JSON that fails to parse yields an empty key rather than an exception.
            runCatching { JSONObject(json).optString("session_key").trim() }.getOrDefault("")
        } else ""
    }
    var resolvedModel = model.trim()
    if (resolvedModel.isBlank()) {
        resolvedModel = entity?.model ?: ""
    }
    val messageArray = JSONArray()
    // Iterates over a new ArrayList built from messages rather than the caller's list itself.
    for (turn in ArrayList(messages)) {
        messageArray.put(
            JSONObject()
                .put("role", turn.role)
                .put("body", turn.body),
        )
    }
    val messagesJson = JSONObject()
        .put("session_key", resolvedSessionKey.trim())
        .put("messages", messageArray)
        .toString()
    if (entity == null) {
        // For a new row, the second and third fields both take timestamp, matching the update
        // path's createdAt and modified-time positions.
        val newEntity = ChatGptConversationEntity(
            0,
            timestamp,
            timestamp,
            title,
            summary,
            messagesJson,
            resolvedModel,
        )
        // The result is cast to Number and converted to the returned id; the update call below
        // ignores its result.
        val insertedId = performSuspending(database.db, false, true, SaveEntityTask(database, newEntity, 0)) as Number
        val id = insertedId.toLong()
        return id
    } else {
        val updated = ChatGptConversationEntity(
            entity.rowId,
            entity.createdAt,
            timestamp,
            title,
            summary,
            messagesJson,
            resolvedModel,
        )
        performSuspending(database.db, false, true, SaveEntityTask(database, updated, 1))
        return conversationId
    }
}
