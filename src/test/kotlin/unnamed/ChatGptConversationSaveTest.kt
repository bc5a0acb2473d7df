/*
 * Checks chatGptConversationSave against a fresh AppDatabase in each test. A save with id 0
 * creates a row, a save with that returned id updates the row, and an id with no row creates
 * another one. The shared database instance is closed and nulled both before and after each test,
 * so no rows carry over.
 */
package unnamed

import com.renviro.app.data.AppDatabase
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatGptConversationSaveTest {
    private lateinit var repo: HistoryRepository

    @Before
    fun freshDatabase() {
        AppDatabase.instance?.close()
        AppDatabase.instance = null
        val context = RuntimeEnvironment.getApplication()
        repo = DataRepository(context, AppDatabase.getInstance(context))
    }

    @After
    fun close() {
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }

    /**
     * Turns alternate by position, even as user and odd as assistant, so turns("Q", "A") is a
     * question followed by a reply.
     */
    private fun turns(vararg texts: String) = ArrayList(texts.mapIndexed { i, t -> ChatTurn(if (i % 2 == 0) "user" else "assistant", t) })

    @Test
    fun anUpdateKeepsTheRowAndCreationTimeAndABlankKeyOrSlugFallsBackToTheStoredOne() = runBlocking {
        // The key is passed with spaces around it, and the stored session_key is expected trimmed
        // to key-1.
        val id = chatGptConversationSave(repo, 0, " key-1 ", "coding-expert", "Q", turns("Q"), "", 1000)
        // The update passes a blank key and slug, so the stored ones are expected to stay;
        // createdAt keeps 1000 while updatedAt becomes 2000.
        val updated = chatGptConversationSave(repo, id, "", "", "Q", turns("Q", "A"), "A", 2000)
        assertEquals(id, updated)
        val row = repo.conversationDao.getById(id)!!
        assertEquals(1000L, row.createdAt)
        assertEquals(2000L, row.updatedAt)
        assertEquals("coding-expert", row.agentSlug)
        assertEquals("A", row.preview)
        val json = JSONObject(row.messagesJson)
        assertEquals("key-1", json.getString("session_key"))
        assertEquals("A", json.getJSONArray("messages").getJSONObject(1).getString("body"))

        // An id with no row is saved as a new conversation under a new id.
        val other = chatGptConversationSave(repo, 999, "k", "", "Other", turns("Hi"), "", 3000)
        assertNotEquals(999L, other)
        // The expected order puts Other, saved at 3000, ahead of Q, last saved at 2000.
        assertEquals(listOf("Other", "Q"), repo.conversationDao.getAll().map { it.title })
    }
}
