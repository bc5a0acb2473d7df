/*
 * Saves tab strips through DataRepository's static pending snapshot and generation counter, then
 * reads them back from the database. Each save bumps saveGeneration and replaces pendingSnapshot,
 * and writePending is handed the generation it should write.
 */
package unnamed

import com.renviro.app.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataRepositoryTabsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = DataRepository(context, AppDatabase.getInstance(context))

    @After
    fun close() {
        repo.database.close()
        AppDatabase.instance = null
    }

    /**
     * Tab ids and titles come from the position, as t0 and T0 and so on. The returned generation
     * ties this snapshot to its writePending call.
     */
    private fun save(vararg urls: String, active: Int): Long {
        val generation = DataRepository.saveGeneration.incrementAndGet()
        DataRepository.pendingSnapshot =
            TabSnapshot(urls.mapIndexed { i, url -> TabState("t$i", url, "T$i") }, active)
        return generation
    }

    @Test
    fun savedTabsRestoreInStripOrderWithTheCurrentIndex() = runBlocking(Dispatchers.IO) {
        repo.writePending(save("https://a.test/", "https://b.test/", "https://c.test/", active = 2))
        // The second, shorter save replaces the first one whole. No third tab may survive, and
        // active index 1 points at a.test.
        repo.writePending(save("https://c.test/", "https://a.test/", active = 1))
        val (tabs, index) = repo.readTabs()
        assertEquals(listOf("https://c.test/", "https://a.test/"), tabs.map { it.url })
        assertEquals(1, index)
    }
}
