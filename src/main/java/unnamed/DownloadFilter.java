package unnamed;

import java.util.Locale;

public final class DownloadFilter {
    private DownloadFilter() {
    }

    /**
     * A page handed to the download path is not a file: an HTML or XHTML answer is a download only
     * when its Content-Disposition says attachment. Everything else (no type, binaries, media,
     * documents) is plausible.
     */
    public static boolean isPlausible(String url, String contentDisposition, String mimeType) {
        String mime = mimeType == null ? "" : mimeType.trim().toLowerCase(Locale.ROOT);
        boolean page = mime.startsWith("text/html") || mime.startsWith("application/xhtml+xml");
        if (!page) {
            return true;
        }
        return contentDisposition != null && contentDisposition.toLowerCase(Locale.ROOT).contains("attachment");
    }
}
