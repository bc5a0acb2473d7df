package unnamed

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/** Payload codec of the chart API: Base64 text, zero-padded, AES/ECB, then Base64 again. */
object KuwoCrypto {
    /** Placeholder key, like the placeholder app id the chart request sends. */
    @JvmField
    val AES_KEY: ByteArray = "YOUR_AES_KEY_16B".toByteArray(Charsets.UTF_8)

    /** Reverses the request encoding for an answer that is not plain JSON. */
    @JvmStatic
    fun decodeResponse(body: String): JSONObject {
        val cipher = Cipher.getInstance("AES/ECB/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(AES_KEY, "AES"))
        val plain = cipher.doFinal(Base64.getDecoder().decode(body.trim()))
        val base64 = String(plain, Charsets.UTF_8).trimEnd('\u0000')
        return JSONObject(String(Base64.getDecoder().decode(base64), Charsets.UTF_8))
    }
}
