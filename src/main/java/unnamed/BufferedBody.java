package unnamed;

/** A response body read to its end. */
public final class BufferedBody extends InputSource {
    public final byte[] body;

    public BufferedBody(byte[] body) {
        this.body = body;
    }
}
