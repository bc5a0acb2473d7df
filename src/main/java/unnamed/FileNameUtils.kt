package unnamed

import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.net.URLDecoder

/** File names for downloads: guessed from the answer or the URL, made safe and unique. */
object FileNameUtils {
    private const val MAX_NAME_LENGTH = 120
    /** Extensions that say nothing about the content; a name with one may take the answer's. */
    @JvmField
    val reservedExtensions: Set<String> = setOf("bin", "dat", "tmp", "download", "php", "asp", "aspx", "jsp", "cgi", "do")

    private val unsafeChars = Regex("[\\\\/:*?\"<>|\\u0000-\\u001f]")

    /**
     * The name Content-Disposition gives (filename* before filename), else the URL's last path
     * segment, else "download"; a name without an extension gets the MIME type's one.
     */
    @JvmStatic
    fun guessFileName(url: String?, contentDisposition: String?, mimeType: String?): String {
        val fromHeader = contentDisposition?.let(::nameFromContentDisposition)
        val fromUrl = url?.let { runCatching { Uri.parse(it).lastPathSegment }.getOrNull() }
        var name = sanitizeFileName(fromHeader ?: fromUrl ?: "download")
        if (!name.contains('.')) {
            val mime = mimeType?.substringBefore(';')?.trim()?.lowercase()
            val extension = mime?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            if (!extension.isNullOrEmpty()) name = "$name.$extension"
        }
        return name
    }

    private fun nameFromContentDisposition(header: String): String? {
        val parts = header.split(';').map { it.trim() }
        parts.firstOrNull { it.startsWith("filename*=", ignoreCase = true) }?.let { part ->
            val value = part.substringAfter('=').trim().trim('"')
            val charset = value.substringBefore("'", "UTF-8").ifEmpty { "UTF-8" }
            val encoded = value.substringAfterLast("'")
            runCatching { URLDecoder.decode(encoded.replace("+", "%2B"), charset) }.getOrNull()
                ?.takeIf { it.isNotBlank() }?.let { return it }
        }
        return parts.firstOrNull { it.startsWith("filename=", ignoreCase = true) }
            ?.substringAfter('=')?.trim()?.trim('"')?.takeIf { it.isNotBlank() }
    }

    /** The lower-case extension after the last dot, "" without one. */
    @JvmStatic
    fun extensionOf(name: String): String = name.substringAfterLast('.', "").lowercase()

    /** Path separators and characters no file system takes become '_'; blank gives "download". */
    @JvmStatic
    fun sanitizeFileName(name: String): String {
        val cleaned = name.substringAfterLast('/').substringAfterLast('\\')
            .replace(unsafeChars, "_").trim().trim('.').trim()
        return cleaned.ifEmpty { "download" }
    }

    /** A safe name of at most 120 characters that keeps its extension. */
    @JvmStatic
    fun normalizeName(dir: File, name: String): String {
        val safe = sanitizeFileName(name)
        if (safe.length <= MAX_NAME_LENGTH) return safe
        val extension = safe.substringAfterLast('.', "").take(16)
        val base = safe.substringBeforeLast('.')
        return if (extension.isEmpty()) safe.take(MAX_NAME_LENGTH)
        else base.take(MAX_NAME_LENGTH - extension.length - 1) + "." + extension
    }

    /** name in dir, or "base (1).ext", "base (2).ext", ... when a file of that name exists. */
    @JvmStatic
    fun uniqueFile(dir: File, name: String): File {
        var file = File(dir, name)
        val base = name.substringBeforeLast('.')
        val extension = if (name.contains('.') && !name.startsWith('.')) "." + name.substringAfterLast('.') else ""
        val stem = if (extension.isEmpty()) name else base
        var index = 1
        while (file.exists()) {
            file = File(dir, "$stem ($index)$extension")
            index++
        }
        return file
    }
}
