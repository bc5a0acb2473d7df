package unnamed

import androidx.room.RoomDatabase

/** Room-style implementation of [ChatGptConversationDao] over the `chatgpt_conversations` table. */
class ChatGptConversationDao_Impl(
    @JvmField val db: RoomDatabase,
) : ChatGptConversationDao
