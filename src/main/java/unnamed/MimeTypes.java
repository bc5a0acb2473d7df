package unnamed;

import java.util.Locale;

public abstract class MimeTypes {
    public static String classifyMimeType(String str) {
        String lowerCase;
        if (str == null) {
            lowerCase = null;
        } else {
            lowerCase = StringHelpers.trim(str).toString();
            if (lowerCase != null) {
                lowerCase = lowerCase.toLowerCase(Locale.ROOT);
                lowerCase.getClass();
            }
        }
        String str2 = lowerCase != null ? lowerCase : "";
        // Order matters: the "apk" test runs before the prefix tests, and the tests are substring
        // matches, so "application/zip" and "application/gzip" become "archive" and "text/plain"
        // becomes "document". Blank input gives "other".
        return str2.length() == 0 ? "other" : (StringHelpers.contains(str2, "apk", false) || str2.equals("application/vnd.android.package-archive")) ? "apk" : StringMatcher.startsWith(str2, "image/", false) ? "image" : StringMatcher.startsWith(str2, "video/", false) ? "video" : StringMatcher.startsWith(str2, "audio/", false) ? "audio" : (StringHelpers.contains(str2, "zip", false) || StringHelpers.contains(str2, "gzip", false) || StringHelpers.contains(str2, "rar", false) || StringHelpers.contains(str2, "7z", false) || StringHelpers.contains(str2, "tar", false) || StringHelpers.contains(str2, "compressed", false)) ? "archive" : (StringHelpers.contains(str2, "pdf", false) || StringHelpers.contains(str2, "msword", false) || StringHelpers.contains(str2, "officedocument", false) || StringHelpers.contains(str2, "text/", false) || StringHelpers.contains(str2, "rtf", false) || StringHelpers.contains(str2, "epub", false)) ? "document" : "other";
    }

    public static String sizeRange(long j) {
        // Upper bounds are exclusive: 1048576 bytes is 1 MiB, so exactly 1048576 gives "1_10mb".
        // Any negative size gives "unknown".
        return j < 0 ? "unknown" : j < 1048576 ? "0_1mb" : j < 10485760L ? "1_10mb" : j < 104857600L ? "10_100mb" : "100mb_plus";
    }
}
