/*
 * Derives Opus timing values: the codec setup list built from an identification header, and a
 * packet's duration from its first one or two bytes.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public abstract class OpusUtil {

    // Header, codec delay and seek pre-roll, both in nanoseconds.
    public static ArrayList buildOpusHeaders(byte[] bArr) {
        // Bytes 10 and 11 form a little-endian sample count at 48 kHz; for example, 312 samples
        // give 6,500,000 ns.
        long codecDelayNs = ((bArr[11] & 0xff) << 8 | bArr[10] & 0xff) * 1000000000L / 48000L;
        ArrayList list = new ArrayList<>(3);
        list.add(bArr);
        list.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(codecDelayNs).array());
        list.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(80000000L).array());
        return list;
    }

    public static long getPacketDurationUs(byte b, byte b2) {
        int toc = b & 0xff;
        int code = b & 3;
        int frameCount;
        if (code != 0) {
            frameCount = 2;
            if (code != 1 && code != 2) {
                frameCount = b2 & 0x3f;
            }
        } else {
            frameCount = 1;
        }
        int config = toc >> 3;
        int sizeIndex = config & 3;
        // For example, a first byte of 0xFC has code 0 and config 31, so it is 1 frame of 2500 <<
        // 3 = 20000 us.
        return (long) frameCount * (config >= 16 ? 2500 << sizeIndex : config >= 12 ? 10000 << (config & 1) : sizeIndex == 3 ? 60000 : 10000 << sizeIndex);
    }
}
