/*
 * Reads an input stream to its end into a queue of buffers that grow in size, then joins them into
 * one array whose length is exactly the number of bytes read. joinChunks relies on every queued
 * buffer being completely filled except possibly the last one.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class ByteStreamUtil {
    static {
        new Marker(0);
    }

    /**
     * Removes chunks from the head of the queue, so the caller's queue is consumed. When the first
     * chunk already holds expectedSize bytes, it is returned without copying.
     */
    public static byte[] joinChunks(ArrayDeque chunks, int expectedSize) {
        if (chunks.isEmpty()) {
            return new byte[0];
        }
        byte[] result = (byte[]) chunks.remove();
        if (result.length == expectedSize) {
            return result;
        }
        // n is the count of bytes still missing. For a 128-byte first chunk and expectedSize 300,
        // n is 172, and the next chunk supplies its first 172 bytes at offset 128.
        int n = expectedSize - result.length;
        byte[] result2 = Arrays.copyOf(result, expectedSize);
        while (n > 0) {
            byte[] bArr = (byte[]) chunks.remove();
            int min = Math.min(n, bArr.length);
            System.arraycopy(bArr, 0, result2, expectedSize - n, min);
            n -= min;
        }
        return result2;
    }

    // Reads the whole stream into chunks that grow in size, then joins them into one array
    public static byte[] readAllBytes(InputStream stream) throws IOException {
        stream.getClass();
        ArrayDeque bufs = new ArrayDeque(20);
        // highestOneBit(0) is 0, so the first buffer holds 128 bytes.
        int capacity = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int totalRead = 0;
        int remainingCapacity = Integer.MAX_VALUE - 8;
        while (totalRead < remainingCapacity) {
            int newCapacity = Math.min(capacity, remainingCapacity - totalRead);
            byte[] buf = new byte[newCapacity];
            bufs.add(buf);
            int nRead = 0;
            while (nRead < newCapacity) {
                int n = stream.read(buf, nRead, newCapacity - nRead);
                if (n == -1) {
                    return joinChunks(bufs, totalRead);
                }
                nRead += n;
                totalRead += n;
            }
            long prevCapacity = capacity;
            // Capacity grows fourfold while below 4096 and twofold after that, multiplied as a
            // long before clamping: 128, 512, 2048, 8192, 16384.
            capacity = MathUtils.clampToInt(prevCapacity * (capacity < 4096 ? 4 : 2));
        }
        // The size limit was reached. A further read returning -1 means the stream ended exactly
        // at that limit.
        if (stream.read() == -1) {
            return joinChunks(bufs, Integer.MAX_VALUE - 8);
        }
        throw new OutOfMemoryError("input is too large to fit in a byte array");
    }
}
