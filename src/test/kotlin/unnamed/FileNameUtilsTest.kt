/*
 * Pins down file-name handling for downloads: picking a name from Content-Disposition or the URL,
 * replacing unsafe characters, trimming long names and numbering duplicates in a folder. It also
 * checks DownloadFilter's rule that only an HTML page without an attachment header is not a
 * download. TemporaryFolder gives each test an empty directory for the checks that look at
 * existing files.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FileNameUtilsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun nameComesFromContentDispositionBeforeTheUrl() {
        val url = "https://files.test/get/file.php?id=7"
        assertEquals("Q3 report.pdf", FileNameUtils.guessFileName(url, "attachment; filename=\"Q3 report.pdf\"", "application/pdf"))
        // The RFC 5987 filename* value wins over the plain filename and is percent-decoded as
        // UTF-8.
        assertEquals("résumé.txt", FileNameUtils.guessFileName(url, "attachment; filename=\"x.txt\"; filename*=UTF-8''r%C3%A9sum%C3%A9.txt", null))
        // With no filename parameter the last path segment is used, with the query left out.
        assertEquals("file.php", FileNameUtils.guessFileName(url, "inline", null))
        assertEquals("archive.tar.gz", FileNameUtils.guessFileName("http://h.test/a/archive.tar.gz#frag", null, null))
        assertEquals("download", FileNameUtils.guessFileName("https://h.test/", null, null))
    }

    @Test
    fun unsafeNamesAreCleanedAndKeptShort() {
        assertEquals("passwd", FileNameUtils.sanitizeFileName("../../etc/passwd"))
        assertEquals("a_b_c.txt", FileNameUtils.sanitizeFileName("a:b*c.txt"))
        assertEquals("download", FileNameUtils.sanitizeFileName(" .. "))
        // 305 characters go in and 120 come out, with the ".jpeg" extension kept at the end.
        val long = "x".repeat(300) + ".jpeg"
        val normalized = FileNameUtils.normalizeName(folder.root, long)
        assertEquals(120, normalized.length)
        assertTrue(normalized.endsWith(".jpeg"))
    }

    @Test
    fun aTakenNameGetsTheNextFreeNumber() {
        val dir = folder.root
        assertEquals("a.pdf", FileNameUtils.uniqueFile(dir, "a.pdf").name)
        dir.resolve("a.pdf").writeText("1")
        dir.resolve("a (1).pdf").writeText("2")
        // Numbering skips names already taken: with a.pdf and a (1).pdf present the next is a
        // (2).pdf, and a name without an extension gets the number at its end.
        assertEquals("a (2).pdf", FileNameUtils.uniqueFile(dir, "a.pdf").name)
        dir.resolve("README").writeText("3")
        assertEquals("README (1)", FileNameUtils.uniqueFile(dir, "README").name)
    }

    @Test
    fun onlyAPageWithoutAttachmentIsImplausible() {
        assertFalse(DownloadFilter.isPlausible("https://h.test/", null, "text/html; charset=utf-8"))
        assertTrue(DownloadFilter.isPlausible("https://h.test/", "attachment; filename=a.html", "text/html"))
        assertTrue(DownloadFilter.isPlausible("https://h.test/a.zip", null, "application/zip"))
        assertTrue(DownloadFilter.isPlausible("https://h.test/a", null, null))
    }
}
