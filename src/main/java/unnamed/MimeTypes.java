/*
 * Maps a MIME type to a coarse category name, and a byte count to a size-bucket label, both as
 * plain strings.
 */
package unnamed;

import java.util.Locale;

import kotlin.text.StringsKt;
import java.util.Locale;

public abstract class MimeTypes {
    public static String classifyMimeType(String str) {
        String lowerCase;
        if (str == null) {
            lowerCase = null;
        } else {
            lowerCase = StringsKt.trim((CharSequence) str).toString();
            if (lowerCase != null) {
                lowerCase = lowerCase.toLowerCase(Locale.ROOT);
                lowerCase.getClass();
            }
        }
        String str2 = lowerCase != null ? lowerCase : "";
        // Checks run in order on the trimmed lowercase text, and the first match wins: empty gives
        // "other", any "apk" gives "apk", then the image/, video/ and audio/ prefixes, then
        // archive words, then document words. So "application/epub+zip" is "archive" because "zip"
        // is tested before "epub", and " Text/HTML" becomes "document".
        return str2.length() == 0 ? "other" : (StringsKt.contains((CharSequence) str2, (CharSequence) "apk", false) || str2.equals("application/vnd.android.package-archive")) ? "apk" : StringsKt.startsWith(str2, "image/", false) ? "image" : StringsKt.startsWith(str2, "video/", false) ? "video" : StringsKt.startsWith(str2, "audio/", false) ? "audio" : (StringsKt.contains((CharSequence) str2, (CharSequence) "zip", false) || StringsKt.contains((CharSequence) str2, (CharSequence) "gzip", false) || StringsKt.contains((CharSequence) str2, (CharSequence) "rar", false) || StringsKt.contains((CharSequence) str2, (CharSequence) "7z", false) || StringsKt.contains((CharSequence) str2, (CharSequence) "tar", false) || StringsKt.contains((CharSequence) str2, (CharSequence) "compressed", false)) ? "archive" : (StringsKt.contains((CharSequence) str2, (CharSequence) "pdf", false) || StringsKt.contains((CharSequence) str2, (CharSequence) "msword", false) || StringsKt.contains((CharSequence) str2, (CharSequence) "officedocument", false) || StringsKt.contains((CharSequence) str2, (CharSequence) "text/", false) || StringsKt.contains((CharSequence) str2, (CharSequence) "rtf", false) || StringsKt.contains((CharSequence) str2, (CharSequence) "epub", false)) ? "document" : "other";
    }

    public static String sizeRange(long j) {
        // The bounds are 1, 10 and 100 MiB, each exclusive: 5,000,000 gives "1_10mb", exactly
        // 1048576 also gives "1_10mb", and a negative length gives "unknown".
        return j < 0 ? "unknown" : j < 1048576 ? "0_1mb" : j < 10485760L ? "1_10mb" : j < 104857600L ? "10_100mb" : "100mb_plus";
    }
}
