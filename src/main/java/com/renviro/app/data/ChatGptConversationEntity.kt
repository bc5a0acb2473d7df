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
)
