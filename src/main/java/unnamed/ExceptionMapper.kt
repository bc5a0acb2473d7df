/*
 * Walks the cause chain outward and returns the first match: NETWORK for I/O or timeout errors,
 * MODEL_DOWNLOAD for three ML Kit model codes, and OTHER otherwise.
 */
package unnamed

import com.google.mlkit.common.MlKitException
import java.io.IOException
import java.util.concurrent.TimeoutException

/** Sorts a translation failure into the message the user gets. */
object ExceptionMapper {
    @JvmStatic
    fun map(e: Throwable): TranslationError {
        // The walk starts at e itself, so a bare IOException maps to NETWORK.
        var cause: Throwable? = e
        while (cause != null) {
            when (cause) {
                is IOException, is TimeoutException -> return TranslationError.NETWORK
                is MlKitException -> if (cause.errorCode == MlKitException.NOT_FOUND ||
                    cause.errorCode == MlKitException.MODEL_HASH_MISMATCH ||
                    cause.errorCode == MlKitException.MODEL_INCOMPATIBLE_WITH_TFLITE
                ) return TranslationError.MODEL_DOWNLOAD
            }
            cause = cause.cause
        }
        // This is reached when nothing matched, including ML Kit errors with other codes.
        return TranslationError.OTHER
    }
}
