/*
 * Seek table for media stored as consecutive chunks, built from parallel arrays giving each
 * chunk's size, byte offset, duration and start time in microseconds. Its total duration is
 * derived once, in the constructor. getSeekPoints maps a time to the chunk that
 * LogTag.binarySearchFloor finds and, when the time falls inside that chunk, to the next chunk as
 * well. All four arrays are used by index and must share the same length.
 */
package unnamed;

import java.util.Arrays;

public final class ChunkIndex implements SeekTable {

    public final int length;
    public final long[] durationsUs;

    public final long[] timesUs;
    public final long[] offsets;
    public final int[] sizes;
    public final long durationUs;

    public ChunkIndex(int[] sizes, long[] offsets, long[] durationsUs, long[] timesUs) {
        this.sizes = sizes;
        this.offsets = offsets;
        this.durationsUs = durationsUs;
        this.timesUs = timesUs;
        int length = sizes.length;
        this.length = length;
        if (length > 0) {
            // The end of the last chunk is its start plus its length; for example, start times [0,
            // 1000] and durations [1000, 1500] give 2500.
            this.durationUs = durationsUs[length - 1] + timesUs[length - 1];
        } else {
            this.durationUs = 0L;
        }
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final SeekPositions getSeekPoints(long timeUs) {
        int chunkIndex = LogTag.binarySearchFloor(timesUs, timeUs, true);
        SeekPosition seekPoint = new SeekPosition(timesUs[chunkIndex], offsets[chunkIndex]);
        // When the time falls strictly inside a chunk that isn't the last, the result brackets it;
        // for example, a chunk at 1000 followed by one at 2000 yields (1000, 2000) for timeUs
        // 1500. An exact hit, or the last chunk, returns the same point twice.
        if (timesUs[chunkIndex] < timeUs && chunkIndex != length - 1) {
            int nextChunkIndex = chunkIndex + 1;
            SeekPosition nextSeekPoint = new SeekPosition(timesUs[nextChunkIndex], offsets[nextChunkIndex]);
            return new SeekPositions(seekPoint, nextSeekPoint);

        } else {
            return new SeekPositions(seekPoint, seekPoint);
        }
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public final String toString() {
        return "ChunkIndex(length=" + this.length + ", sizes=" + Arrays.toString(this.sizes) + ", offsets=" + Arrays.toString(this.offsets) + ", timeUs=" + Arrays.toString(this.timesUs) + ", durationsUs=" + Arrays.toString(this.durationsUs) + ")";
    }
}
