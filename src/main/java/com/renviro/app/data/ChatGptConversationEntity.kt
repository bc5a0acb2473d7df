package com.renviro.app.data

/**
 * All messages sit in one JSON string, messagesJson, with title and preview kept as separate
 * fields.
 */
data class ChatGptConversationEntity(
    val id: Long,
    val title: String,
    val preview: String,
    val messagesJson: String,
    val createdAt: Long,
    val updatedAt: Long,
    val agentSlug: String,
) {
    /** The order the conversation steps (DaoQueryTask, the save) build it in: the times before the texts. */
    constructor(id: Long, createdAt: Long, updatedAt: Long, title: String, preview: String, messagesJson: String, agentSlug: String) :
        this(id, title, preview, messagesJson, createdAt, updatedAt, agentSlug)

    /** The row id, as the save step names it. */
    val rowId: Long get() = id

    /** What the save step keeps with the conversation in the agentSlug column (the assistant preset it runs with). */
    val model: String get() = agentSlug
}
