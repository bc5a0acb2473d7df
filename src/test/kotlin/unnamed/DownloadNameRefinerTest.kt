/*
 * Calls DownloadNameRefiner directly with a fixed answer: a 10-byte PDF attachment named Q3.pdf,
 * whose type carries a charset parameter. refine inserts a running row, wraps the entity and the
 * file in Ref holders that the refiner updates, and returns the name of the file it chose. It also
 * checks that the stored MIME type loses its parameter and that the size is taken from the answer.
 */
package unnamed

import com.renviro.app.download.DownloadEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import kotlin.jvm.internal.Ref

/** The name a download takes from its answer before the first byte is written. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadNameRefinerTest {
    private val dir = DownloadCoordinator.getDownloadDir(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = setUpApp()

    private fun refine(name: String, offset: Long = 0L): String {
        val dao = AppComponent.get().database().downloadDao()
        val row = DownloadEntity(0, "http://h.test/get.php?id=1", name, null, null, "running", 0, -1, null, null, null, 1, null, null, false, null)
        val id = runBlocking { dao.insert(row) }
        val entity = Ref.ObjectRef<DownloadEntity>().apply { element = row.copy(id = id) }
        val file = Ref.ObjectRef<File>().apply { element = dir.resolve(name) }
        val answer = DownloadInfo("http://h.test/get.php?id=1", "application/pdf; charset=binary", "attachment; filename=\"Q3.pdf\"", "e1", true, 10)
        // The offset is the number of bytes already written; a nonzero value stands for a resumed
        // download.
        val target = DownloadNameRefiner(entity, entity.element, offset, file, dir, dao, id).invoke(answer) as File
        assertEquals("application/pdf", entity.element.mimeType)
        assertEquals(10L, entity.element.totalBytes)
        return target.name
    }

    @Test
    fun aReservedOrMissingExtensionTakesTheAnswersOneAndTheRunningRowFollows() {
        // php counts as a reserved extension, so the answer's pdf replaces it. The header's
        // filename Q3.pdf is not used.
        assertEquals("get.pdf", refine("get.php"))
        // The stored row is updated in the background, so the test polls for the new name and
        // local path.
        waitUntil { downloads().any { it.fileName == "get.pdf" && it.localPath == dir.resolve("get.pdf").absolutePath } }
        // A name with no extension gains .pdf from the answer.
        assertEquals("report.pdf", refine("report"))
        // A usable extension stays, and a resumed file keeps its name.
        assertEquals("song.mp3", refine("song.mp3"))
        assertEquals("part.php", refine("part.php", offset = 4096))
    }
}
