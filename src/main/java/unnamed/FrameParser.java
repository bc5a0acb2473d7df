/*
 * Splits a byte buffer into typed frames. Each frame has a header byte, an optional skipped byte,
 * an optional varint length and a body. Bodies are views sharing the input's bytes, not copies.
 * Parsing stops quietly at the first truncated or oversized frame and returns the frames completed
 * so far.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class FrameParser {
    public static ArrayList splitFrames(ByteBuffer input) {
        // Working on a read-only view leaves the caller's position and limit untouched and keeps
        // the slices from writing back.
        ByteBuffer buf = input.asReadOnlyBuffer();
        ArrayList frames = new ArrayList();
        while (buf.hasRemaining()) {
            int frameType;
            int bodyLen;
            try {
                // header byte: type in bits 3-6, optional extra byte in bit 2, explicit size in bit 1
                int startByte = buf.get() & 0xFF;
                // Example: header 0x2A (binary 00101010) gives type 5, no extra byte, and an
                // explicit size.
                frameType = (startByte >> 3) & 0x0F;

                if (((startByte >> 2) & 1) != 0) {
                    buf.get();
                }

                if (((startByte >> 1) & 1) != 0) {
                    // size as a little-endian base-128 varint
                    int len = 0;
                    // Seven bits per byte, low bits first, for at most eight bytes: 0x96 0x01
                    // gives 0x16 | (1 << 7) = 150.
                    for (int i = 0; i < 8; i++) {
                        int lb = buf.get() & 0xFF;
                        len |= (lb & 0x7F) << (7 * i);
                        if ((lb & 0x80) == 0) {
                            break;
                        }
                    }
                    bodyLen = len;
                } else {
                    // Without a size, the body runs to the end of the buffer, so such a frame is
                    // always the last one.
                    bodyLen = buf.remaining();
                }
            } catch (BufferUnderflowException e) {
                break;
            }

            // A varint with high bits set can overflow int and come out negative, which also ends
            // parsing.
            if (bodyLen < 0 || bodyLen > buf.remaining()) {
                break;
            }
            // The slice starts at the body's first byte and its limit stops it at the body's end.
            ByteBuffer slice = buf.duplicate();
            ((Buffer) slice).limit(buf.position() + bodyLen);
            frames.add(new ParsedFrame(frameType, slice));
            ((Buffer) buf).position(buf.position() + bodyLen);
        }
        return frames;
    }
}
