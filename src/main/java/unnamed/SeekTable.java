/*
 * Builds the seek index for one audio or video stream whose chunks are tagged with four-character
 * ids. The constructor derives the chunk ids and duration from the StreamHeader. keyFrameOffsets
 * and keyFrameIndices are parallel arrays pairing a key frame's byte position with its chunk
 * number. getSeekPoints turns a time into a chunk number using the per-chunk duration and returns
 * the bracketing key-frame positions.
 */
package unnamed;

import java.math.RoundingMode;

public final class SeekTable {
    public int chunkSize;
    public int bytesLeft;
    public int chunkIndex;
    public int indexEntryCount;
    public int keyFrameCount;
    public final StreamHeader streamHeader;
    public final int chunkId;
    public final long durationUs;
    public final SampleOutput output;
    public final int alternativeChunkId;
    public long firstChunkPosition;
    public long[] keyFrameOffsets;
    public int[] keyFrameIndices;
    public int chunkCount;

    public SeekTable(int streamId, StreamHeader streamHeader, SampleOutput output) {
        int length = streamHeader.length;
        this.streamHeader = streamHeader;
        int trackType = streamHeader.trackType();
        // Only audio and video streams get a table; any other track type fails the check.
        Checks.checkState(trackType == 1 || trackType == 2);
        // Chunk ids are little-endian FourCCs: two stream digits followed by "dc" (video) or "wb" (audio)
        int suffix = trackType == 2 ? 1667497984 : 1651965952;
        int tens = streamId / 10;
        // ASCII digits for stream ids 0 to 99, with the tens digit in the low byte: id 12 gives
        // (50 << 8) | 49, which reads "12" in little-endian order.
        int digits = (streamId % 10 + 48) << 8 | (tens + 48);
        this.chunkId = suffix | digits;
        long scaled = streamHeader.scale * 1000000L;
        long rate = streamHeader.rate;
        this.durationUs = LogTag.scaleValue(length, scaled, rate, RoundingMode.DOWN);
        this.output = output;
        // Video streams also accept the "db" suffix
        this.alternativeChunkId = trackType == 2 ? digits | 0x62640000 : -1;
        // Stays -1 until the first chunk position is known; with no key frames it is the only seek
        // target.
        this.firstChunkPosition = -1L;
        this.keyFrameOffsets = new long[512];
        this.keyFrameIndices = new int[512];
        this.chunkCount = length;
    }

    public final SeekPosition seekPositionAt(int index) {
        long frameIndex = this.keyFrameIndices[index];
        long count = this.chunkCount;
        // Divides before multiplying: 10,000,000 µs over 250 chunks is 40,000 µs per chunk, so
        // chunk 25 maps to 1,000,000 µs.
        long timeUs = this.durationUs / count * frameIndex;
        long position = this.keyFrameOffsets[index];
        return new SeekPosition(timeUs, position);
    }

    public final SeekResult getSeekPoints(long timeUs) {
        if (this.keyFrameCount == 0) {
            SeekPosition start = new SeekPosition(0L, this.firstChunkPosition);
            return new SeekResult(start, start);
        }
        long count = this.chunkCount;
        // The time is converted to a chunk number and matched to the nearest key frame at or below
        // it. On an exact hit a single point is returned; otherwise the following entry becomes
        // the second point.
        int frameIndex = (int) (timeUs / (this.durationUs / count));
        int floorIndex = LogTag.floorIndex(this.keyFrameIndices, frameIndex, true, true);
        if (this.keyFrameIndices[floorIndex] == frameIndex) {
            SeekPosition exact = seekPositionAt(floorIndex);
            return new SeekResult(exact, exact);
        }
        SeekPosition before = seekPositionAt(floorIndex);
        int nextIndex = floorIndex + 1;
        return nextIndex < this.keyFrameOffsets.length ? new SeekResult(before, seekPositionAt(nextIndex)) : new SeekResult(before, before);
    }
}
