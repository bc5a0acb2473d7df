/*
 * Pools ten input buffers and two output buffers around an abstract decoder supplied by subclasses
 * through decode, isOutputReady and createOutputBuffer. A caller takes one input buffer with
 * dequeueInputBuffer, fills it and hands it back with queueInputBuffer, which either recycles it
 * or stamps the next sequence number and queues it. dequeueOutputBuffer then drains queued inputs
 * in order, but only those whose time has reached readPositionUs, and decodes each one. When the
 * decoder reports output, the result goes into a free output buffer. Each consumed input returns
 * to the free pool. flush returns every queued and dequeued input and resets the sequence counter
 * and the read position.
 */
package unnamed;

import java.util.ArrayDeque;

public abstract class BufferQueue implements DecoderInputQueue {
    /**
     * The one input buffer handed out by dequeueInputBuffer and not yet queued; while it is
     * non-null, another dequeue fails the state check.
     */
    public InputBuffer dequeuedInputBuffer;
    public long minBufferTimeUs;
    public long nextSequenceNumber;
    public long readPositionUs;
    public final ArrayDeque<InputBuffer> freeInputBuffers = new ArrayDeque<>();
    /**
     * Starts with two entries, each given its own BufferFactory owner built with this queue; when
     * it is empty, dequeueOutputBuffer returns null before looking at any queued input.
     */
    public final ArrayDeque<DecoderOutputBuffer> freeOutputBuffers;
    public final ArrayDeque<InputBuffer> queuedInputBuffers;

    public abstract DecodedOutput createOutputBuffer();

    public abstract void decode(InputBuffer bufferRef);

    public abstract boolean isOutputReady();

    public BufferQueue() {
        for (int i = 0; i < 10; i++) {
            this.freeInputBuffers.add(new InputBuffer(1));
        }
        this.freeOutputBuffers = new ArrayDeque<>();
        for (int i2 = 0; i2 < 2; i2++) {
            BufferFactory owner = new BufferFactory(this, 8);
            DecoderOutputBuffer outputBuffer = new DecoderOutputBuffer();
            outputBuffer.owner = owner;
            this.freeOutputBuffers.add(outputBuffer);
        }
        this.queuedInputBuffers = new ArrayDeque<>();
        // queueInputBuffer compares against this value and skips its minimum-time filter while it
        // is still set, until setMinBufferTimeUs stores a real time.
        this.minBufferTimeUs = -9223372036854775807L;
    }

    @Override // unnamed.DecoderInputQueue
    public final void setMinBufferTimeUs(long timeUs) {
        this.minBufferTimeUs = timeUs;
    }

    @Override // unnamed.DecoderInputQueue
    public final void setReadPositionUs(long timeUs) {
        this.readPositionUs = timeUs;
    }

    @Override // unnamed.DecoderInputQueue
    public final Object dequeueInputBuffer() {
        // Only one input buffer may be outstanding, so queueInputBuffer must be called before the
        // next dequeue.
        Preconditions.verifyState(this.dequeuedInputBuffer == null);
        ArrayDeque<InputBuffer> freeBuffers = this.freeInputBuffers;
        // Returns null when all ten input buffers are queued or held, so the caller must retry
        // after outputs have drained the queue.
        if (freeBuffers.isEmpty()) {
            return null;
        }
        InputBuffer inputBuffer = freeBuffers.pollFirst();
        this.dequeuedInputBuffer = inputBuffer;
        return inputBuffer;
    }

    @Override // unnamed.DecoderInputQueue
    public final void queueInputBuffer(Buffer3 buffer) {
        Preconditions.checkState(buffer == this.dequeuedInputBuffer);
        InputBuffer inputBuffer = (InputBuffer) buffer;
        long timeUs = inputBuffer.timeUs;
        // Buffers that end before the minimum time are recycled unless they mark the end of stream
        if (!inputBuffer.hasFlag(4) && timeUs != Long.MIN_VALUE && this.minBufferTimeUs != -9223372036854775807L && timeUs < this.minBufferTimeUs) {
            inputBuffer.clear();
            this.freeInputBuffers.add(inputBuffer);
        } else {
            inputBuffer.sequenceNumber = this.nextSequenceNumber;
            this.nextSequenceNumber++;
            this.queuedInputBuffers.add(inputBuffer);
        }
        // Cleared on both branches so the next dequeueInputBuffer passes its state check.
        this.dequeuedInputBuffer = null;
    }

    @Override // unnamed.DecoderInputQueue
    public DecoderOutputBuffer dequeueOutputBuffer() {
        if (this.freeOutputBuffers.isEmpty()) {
            return null;
        }
        while (!this.queuedInputBuffers.isEmpty()) {
            String tag = LogTag.TAG;
            // Inputs are consumed strictly in queue order and only once due; with readPositionUs
            // 2000, a head at 2500 stops draining and stays queued for a later call.
            if (this.queuedInputBuffers.peek().timeUs > this.readPositionUs) {
                return null;
            }
            InputBuffer inputBuffer = this.queuedInputBuffers.poll();
            // An input with flag 4 skips decode and produces an output buffer that carries only
            // that flag and no decoded data.
            if (inputBuffer.hasFlag(4)) {
                DecoderOutputBuffer outputBuffer = this.freeOutputBuffers.pollFirst();
                outputBuffer.addFlag(4);
                inputBuffer.clear();
                this.freeInputBuffers.add(inputBuffer);
                return outputBuffer;
            }
            decode(inputBuffer);
            // When the decoder has nothing ready, the input is still recycled and the loop moves
            // on to the next queued input.
            if (isOutputReady()) {
                DecodedOutput decodedOutput = createOutputBuffer();
                DecoderOutputBuffer outputBuffer = this.freeOutputBuffers.pollFirst();
                // The output takes both its time and its output time from the input that completed
                // it.
                long timeUs = inputBuffer.timeUs;
                outputBuffer.timeUs = timeUs;
                outputBuffer.decodedOutput = decodedOutput;
                outputBuffer.outputTimeUs = timeUs;
                inputBuffer.clear();
                this.freeInputBuffers.add(inputBuffer);
                return outputBuffer;
            }
            inputBuffer.clear();
            this.freeInputBuffers.add(inputBuffer);
        }
        return null;
    }

    @Override // unnamed.DecoderInputQueue
    public void flush() {
        // Sequence numbers restart at zero for inputs queued after the flush.
        this.nextSequenceNumber = 0L;
        this.readPositionUs = 0L;
        while (!this.queuedInputBuffers.isEmpty()) {
            InputBuffer queued = this.queuedInputBuffers.poll();
            String tag = LogTag.TAG;
            queued.clear();
            this.freeInputBuffers.add(queued);
        }
        // A buffer that was dequeued but never queued is reclaimed too, so dequeueInputBuffer
        // passes its check again after a flush.
        InputBuffer inputBuffer = this.dequeuedInputBuffer;
        if (inputBuffer != null) {
            inputBuffer.clear();
            this.freeInputBuffers.add(this.dequeuedInputBuffer);
            this.dequeuedInputBuffer = null;
        }
    }

    @Override // unnamed.DecoderInputQueue
    public void release() {
    }
}
