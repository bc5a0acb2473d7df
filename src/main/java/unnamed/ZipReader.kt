package unnamed

import java.io.ByteArrayInputStream
import java.util.zip.ZipInputStream

/** Reads a zip archive (an EPUB) held in memory. */
object ZipReader {
    /** Every file entry's name and bytes, in archive order; an archive that can't be read gives what was read. */
    @JvmStatic
    fun readEntries(bytes: ByteArray): Map<String, ByteArray> {
        val entries = LinkedHashMap<String, ByteArray>()
        runCatching {
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    if (!entry.isDirectory) entries[entry.name] = zip.readBytes()
                }
            }
        }
        return entries
    }
}
