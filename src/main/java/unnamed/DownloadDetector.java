package unnamed;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;
import java.util.Set;

/** Tells file downloads from pages for main-frame requests that go through the ECH proxy. */
public final class DownloadDetector {
    /** File name extensions that are downloaded rather than shown. */
    public static final Set<String> DOWNLOAD_EXTENSIONS = kotlin.collections.SetsKt.setOf(new String[]{
            "apk", "xapk", "apks", "zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz",
            "exe", "msi", "dmg", "pkg", "deb", "rpm", "iso", "bin", "torrent", "epub", "mobi",
            "doc", "docx", "xls", "xlsx", "ppt", "pptx"
    });

    private DownloadDetector() {
    }

    /** True when the URL's last path segment ends with a download extension. */
    public static boolean isDownloadUrl(String url) {
        String path;
        try {
            path = Uri.parse(url).getPath();
        } catch (Throwable error) {
            return false;
        }
        return path != null && DOWNLOAD_EXTENSIONS.contains(extensionOfPath(path));
    }

    /** The file extension of a Content-Type ("application/pdf; x=y" gives "pdf"), or "". */
    public static String fileExtension(String contentType) {
        if (contentType == null) {
            return "";
        }
        String base = kotlin.text.StringsKt.substringBefore(contentType, ';', contentType).trim().toLowerCase(Locale.ROOT);
        String extension = base.length() == 0 ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(base);
        return extension == null ? "" : extension.toLowerCase(Locale.ROOT);
    }

    /** True when the URL path names a file of the content type's extension (so WebView shows or downloads it itself). */
    public static boolean matchesPath(String extension, String path) {
        if (extension.length() == 0) {
            return false;
        }
        String ext = extensionOfPath(path);
        return ext.equals(extension) || (extension.equals("jpg") && ext.equals("jpeg")) || (extension.equals("html") && ext.equals("htm"));
    }

    private static String extensionOfPath(String path) {
        String name = kotlin.text.StringsKt.substringAfterLast(path, '/', path);
        return kotlin.text.StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
    }
}
