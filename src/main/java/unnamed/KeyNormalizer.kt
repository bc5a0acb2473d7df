package unnamed

import java.util.Locale
import java.util.UUID

/** Normalizes the ids (uuids) of home sites and makes new ones. */
object KeyNormalizer {
    /** The id trimmed and lowercased; null when it is null or blank. */
    @JvmStatic
    fun normalize(value: String?): String? =
        value?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() }

    /** The uuid in its canonical lowercase form; null when [value] is not a uuid. */
    @JvmStatic
    fun normalizeUuid(value: String?): String? {
        val key = normalize(value) ?: return null
        return runCatching { UUID.fromString(key).toString() }.getOrNull()?.takeIf { it == key }
    }

    /** A new random id for a site the user adds. */
    @JvmStatic
    fun generateId(): String = UUID.randomUUID().toString()
}
