/*
 * Reads a single-track stream that is recognised by a fixed header value. b compares the first
 * headerLength bytes with magic, and e declares one track of mimeType with no seeking. a then
 * copies input to that track in chunks of up to 1024 bytes and commits everything read as one
 * sample at end of input. state is 1 while reading and 2 once done, and c returns to reading.
 */
package unnamed;

public final class HeaderMatchExtractor implements Extractor {

    public final int magic;

    public final int headerLength;

    public final String mimeType;

    public int bytesRead;

    public int state;

    public Frame output;

    public SampleSink trackOutput;

    public HeaderMatchExtractor(int i, int i2, String str) {
        this.magic = i;
        this.headerLength = i2;
        this.mimeType = str;
    }

    @Override
    public final int a(MediaInput input, LongHolder positionHolder) {
        // Called before e has set state to 1, the call ends in StateChecks.fail.
        int i = this.state;
        if (i != 1) {
            if (i == 2) {
                return -1;
            }
            StateChecks.fail();
            return 0;
        }
        SampleSink sink = this.trackOutput;
        int iC = sink.appendData(input, 1024, true);
        // At end of input the whole stream becomes one sample of bytesRead bytes at time 0; later
        // calls return -1 until c resets the state.
        if (iC == -1) {
            this.state = 2;
            this.trackOutput.commitSample(0L, 1, this.bytesRead, 0, null);
            this.bytesRead = 0;
            return 0;
        }
        this.bytesRead += iC;
        return 0;
    }

    @Override
    public final boolean b(MediaInput input) {
        int i = this.headerLength;
        int i2 = this.magic;
        // Both constructor values must be set, since -1 means unset.
        Preconditions.n(i2 != -1 && i != -1);
        Request2 buffer = new Request2(i);
        ((BufferedMediaInput) input).peekFully(buffer.data, 0, i, false);
        return buffer.readValue() == i2;
    }

    @Override
    public final void c(long j, long j2) {
        // Resets on a seek to position 0 or while still reading; after completion, only a seek to
        // 0 restarts.
        if (j == 0 || this.state == 1) {
            this.state = 1;
            this.bytesRead = 0;
        }
    }

    @Override
    public final void e(Frame frame) {
        this.output = frame;
        SampleSink sink = frame.openTrack(1024, 4);
        this.trackOutput = sink;
        FormatBuilder formatBuilder = new FormatBuilder();
        String str = this.mimeType;
        formatBuilder.containerMimeType = MimeTypeUtil.normalize(str);
        formatBuilder.sampleMimeType = MimeTypeUtil.normalize(str);
        MessageBuilder.applyFormat(formatBuilder, sink);
        this.output.endTracks();
        this.output.setSeekMap(new NoSeekMap());
        this.state = 1;
    }

    @Override
    public final void release() {
    }
}
