/*
 * Finds frame headers in a peekable stream by matching a two-byte big-endian sync word and
 * checking each candidate with FrameHeaderChecker, which leaves the header's sample value in the
 * shared scratch holder. probe runs that search twice from the current read position: first for
 * the nearest header, then again after skipping at least six bytes or the minimum frame size. It
 * compares both results with a target sample to say whether the target lies between the two
 * headers, after the second one, or before the first.
 */
package unnamed;

import java.nio.ByteOrder;

public final class BinarySyncSeeker implements TimestampProbe {
    public final StreamMetadata config;
    public final LongHolder scratch;
    public final int syncWord;

    public BinarySyncSeeker(StreamMetadata metadata, int syncWord) {
        this.config = metadata;
        this.syncWord = syncWord;
        this.scratch = new LongHolder();
    }

    /**
     * Moves the peek position forward one byte at a time. At each offset it peeks two bytes; on a
     * sync-word match it peeks up to 15 more, for 17 in all, and then rewinds to the candidate
     * start, so a valid match leaves the peek position on the header. It returns scratch.value for
     * a valid header. When fewer than six bytes remain, it skips the peek to the end and returns
     * config.totalSamples.
     */
    public final long findSyncTimeUs(PeekableInput input) {
        // Scan byte by byte for a frame header that starts with the sync word.
        while (input.peekPosition() < input.getLength() - 6L) {
            long frameStart = input.peekPosition();
            Request2 buffer = new Request2(17);
            boolean found = false;
            input.peekFully(buffer.data, 0, 2);
            char marker = buffer.charAt(0, ByteOrder.BIG_ENDIAN);
            if (marker == syncWord) {
                byte[] data = buffer.data;
                int bytesRead = 0;
                int read;
                // Loops because peek may return fewer bytes than asked for; -1 means end of input,
                // and bytesRead then counts only the bytes that arrived.
                for (; bytesRead < 15; bytesRead += read) {
                    read = input.peek(data, 2 + bytesRead, 15 - bytesRead);
                    if (read == -1) {
                        break;
                    }
                }
                // The limit is the two sync bytes plus whatever was read, so near the end the
                // checker sees only real data, e.g. 9 bytes read gives a limit of 11.
                buffer.setLimit(bytesRead + 2);
                input.resetPeek();
                // resetPeek returns the peek position to the read position, and skipping
                // frameStart minus that position undoes the extra peeks. The next search then
                // continues from the candidate start.
                input.skipPeek((int) (frameStart - input.getPosition()));
                found = FrameHeaderChecker.check(buffer, config, syncWord, scratch);
            } else {
                input.resetPeek();
                input.skipPeek((int) (frameStart - input.getPosition()));
            }
            if (found) {
                break;
            }
            // No valid header at this offset, so the next pass starts one byte later.
            input.skipPeek(1);
        }
        // Tells the end-of-data exit apart from a break on a valid header, since a found header
        // always lies before the last six bytes.
        if (input.peekPosition() >= input.getLength() - 6L) {
            input.skipPeek((int) (input.getLength() - input.peekPosition()));
            return config.totalSamples;
        }
        return scratch.value;
    }

    @Override
    public final ProbeResult probe(PeekableInput input, long targetSample) {
        long position = input.getPosition();
        long leftSample = this.findSyncTimeUs(input);
        long leftPosition = input.peekPosition();
        // Steps past the left header so the second search cannot match the same header again.
        input.skipPeek(Math.max(6, this.config.minFrameSize));
        long rightSample = this.findSyncTimeUs(input);
        long rightPosition = input.peekPosition();
        if (leftSample <= targetSample && rightSample > targetSample) {
            // The target falls in [leftSample, rightSample), so the caller gets the left header's
            // position with type 0 and a fixed time value.
            return new ProbeResult(-9223372036854775807L, leftPosition, 0);
        }
        if (rightSample <= targetSample) {
            // The target is at or beyond the right header, so the search continues from there with
            // type -2.
            return new ProbeResult(rightSample, rightPosition, -2);
        }
        // The only remaining case is leftSample above the target, so the caller gets back the
        // original read position with type -1.
        return new ProbeResult(leftSample, position, -1);
    }
}
