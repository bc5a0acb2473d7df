/*
 * HTTP request body backed by a slice of a byte array: contentLength reports byteCount, and
 * writeTo sends byteCount bytes starting at offset to the sink. The array is held by reference, so
 * later changes to it affect what is written.
 */
package unnamed;

public final class ByteArrayRequestBody extends HttpRequestBody {

    public final HttpMediaType mediaType;
    public final int byteCount;
    public final byte[] content;
    public final int offset;

    /**
     * The byte count comes before the offset in the argument order.
     */
    public ByteArrayRequestBody(HttpMediaType mediaType, byte[] content, int byteCount, int offset) {
        this.mediaType = mediaType;
        this.byteCount = byteCount;
        this.content = content;
        this.offset = offset;
    }

    @Override
    public final long contentLength() {
        return this.byteCount;
    }

    @Override
    public final HttpMediaType contentType() {
        return this.mediaType;
    }

    @Override
    public final void writeTo(ByteSink sink) {
        sink.write(this.content, this.offset, this.byteCount);
    }
}
