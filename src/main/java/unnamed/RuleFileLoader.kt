/*
 * Keeps each filter list as text in the app's adblock folder and refreshes it over HTTP. refresh
 * fetches the source's URL and normalises line endings. It compares the body with readStored and
 * writes only when the text differs, through a temporary file renamed onto the list file. Every
 * outcome comes back as a LoadResult instead of an exception.
 */
package unnamed

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Fetches filter lists and keeps them under files/adblock/<id>.txt. */
object RuleFileLoader {

    @JvmStatic
    fun file(context: Context, source: RuleSource): File =
        File(File(context.filesDir, "adblock"), source.id + ".txt")

    /** The stored text of a list, or null when it was never fetched or can't be read. */
    @JvmStatic
    fun readStored(context: Context, source: RuleSource): String? = try {
        file(context, source).takeIf { it.isFile }?.readText()
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun refresh(context: Context, source: RuleSource): LoadResult {
        // The custom list with no saved custom_url has no URL, so it counts as unchanged and no
        // connection is made.
        val url = source.url(context) ?: return AbsentResult
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            try {
                val code = connection.responseCode
                if (code != HttpURLConnection.HTTP_OK) return FailedResult("HTTP $code")
                // CRLF becomes LF before the comparison, so a list that differs from the stored
                // copy only in line endings is not rewritten.
                val text = connection.inputStream.bufferedReader().use { it.readText() }.replace("\r\n", "\n")
                if (text.isBlank()) return FailedResult("empty list")
                if (text == readStored(context, source)) return AbsentResult
                val target = file(context, source)
                target.parentFile?.mkdirs()
                val temp = File(target.parentFile, target.name + ".tmp")
                temp.writeText(text)
                if (!temp.renameTo(target)) {
                    temp.delete()
                    return FailedResult("cannot store " + target.name)
                }
                TextUpdated(text)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            FailedResult(e.javaClass.simpleName + ": " + e.message)
        }
    }
}
