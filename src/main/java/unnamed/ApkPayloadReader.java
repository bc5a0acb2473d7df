package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the payload embedded in an APK file: the comment of the ZIP end-of-central-directory
 * record, which an install link can set without touching the signed entries.
 */
public final class ApkPayloadReader {
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    private ApkPayloadReader() {
    }

    /** Returns the comment bytes, or null when the file has no end record or an empty comment. */
    public static byte[] read(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            if (length < EOCD_SIZE) {
                return null;
            }
            // The record sits at the end, followed only by its comment of at most 65535 bytes.
            int tailSize = (int) Math.min(length, EOCD_SIZE + 0xFFFFL);
            byte[] tail = new byte[tailSize];
            file.seek(length - tailSize);
            file.readFully(tail);
            for (int pos = tailSize - EOCD_SIZE; pos >= 0; pos--) {
                if (readInt(tail, pos) != EOCD_SIGNATURE) {
                    continue;
                }
                int commentLength = (tail[pos + 20] & 0xFF) | ((tail[pos + 21] & 0xFF) << 8);
                // The comment must end exactly at the end of the file.
                if (pos + EOCD_SIZE + commentLength != tailSize) {
                    continue;
                }
                if (commentLength == 0) {
                    return null;
                }
                byte[] comment = new byte[commentLength];
                System.arraycopy(tail, pos + EOCD_SIZE, comment, 0, commentLength);
                return comment;
            }
            return null;
        }
    }

    private static int readInt(byte[] bytes, int pos) {
        return (bytes[pos] & 0xFF) | ((bytes[pos + 1] & 0xFF) << 8) | ((bytes[pos + 2] & 0xFF) << 16)
                | ((bytes[pos + 3] & 0xFF) << 24);
    }
}
