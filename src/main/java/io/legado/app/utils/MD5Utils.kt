/*
 * Hashes a string's UTF-8 bytes with MD5 into lowercase hex, either all 32 characters or the
 * middle 16; null input gives an empty string.
 */
package io.legado.app.utils

import java.security.MessageDigest

object MD5Utils {
    fun md5Encode(str: String?): String {
        if (str == null) return ""
        val digest = MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** The middle 16 characters of the 32-character MD5. */
    fun md5Encode16(str: String): String = md5Encode(str).substring(8, 24)
}
