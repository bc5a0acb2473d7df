package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the payload embedded in an APK file: the value of the ID-value pair PAYLOAD_ID in the
 * APK Signing Block, the one part of a signed APK that can carry data without breaking its
 * signature.
 */
public final class ApkPayloadReader {
    /** The pair's ID ("ikun" in ASCII). */
    public static final int PAYLOAD_ID = 0x696b756e;
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final byte[] BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private ApkPayloadReader() {
    }

    /** Returns the pair's value, or null when the file has no signing block or no such pair. */
    public static byte[] read(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long eocd = findEndRecord(file);
            if (eocd < 0) {
                return null;
            }
            // The signing block ends where the central directory starts: size, then the magic.
            long centralDirectory = readUInt32(file, eocd + 16);
            if (centralDirectory < 32 || centralDirectory > eocd) {
                return null;
            }
            byte[] magic = new byte[16];
            file.seek(centralDirectory - 16);
            file.readFully(magic);
            if (!Arrays.equals(magic, BLOCK_MAGIC)) {
                return null;
            }
            long size = readLong(file, centralDirectory - 24);
            long start = centralDirectory - size - 8;
            if (size < 24 || start < 0 || readLong(file, start) != size) {
                return null;
            }
            long end = centralDirectory - 24;
            for (long pos = start + 8; pos + 12 <= end; ) {
                long length = readLong(file, pos);
                if (length < 4 || length > end - pos - 8) {
                    return null;
                }
                if (readInt(file, pos + 8) == PAYLOAD_ID) {
                    byte[] value = new byte[(int) (length - 4)];
                    file.seek(pos + 12);
                    file.readFully(value);
                    return value;
                }
                pos += 8 + length;
            }
            return null;
        }
    }

    // The end-of-central-directory record: the last one whose comment reaches the file's end.
    private static long findEndRecord(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_SIZE) {
            return -1;
        }
        int tailSize = (int) Math.min(length, EOCD_SIZE + 0xFFFFL);
        byte[] tail = new byte[tailSize];
        file.seek(length - tailSize);
        file.readFully(tail);
        for (int pos = tailSize - EOCD_SIZE; pos >= 0; pos--) {
            int commentLength = (tail[pos + 20] & 0xFF) | ((tail[pos + 21] & 0xFF) << 8);
            if (littleEndian(tail, pos, 4) == EOCD_SIGNATURE && pos + EOCD_SIZE + commentLength == tailSize) {
                return length - tailSize + pos;
            }
        }
        return -1;
    }

    private static long littleEndian(byte[] bytes, int pos, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[pos + i] & 0xFF);
        }
        return count == 4 ? (int) value : value;
    }

    private static long readLong(RandomAccessFile file, long pos) throws IOException {
        byte[] bytes = new byte[8];
        file.seek(pos);
        file.readFully(bytes);
        return littleEndian(bytes, 0, 8);
    }

    private static int readInt(RandomAccessFile file, long pos) throws IOException {
        byte[] bytes = new byte[4];
        file.seek(pos);
        file.readFully(bytes);
        return (int) littleEndian(bytes, 0, 4);
    }

    private static long readUInt32(RandomAccessFile file, long pos) throws IOException {
        return readInt(file, pos) & 0xFFFFFFFFL;
    }
}
