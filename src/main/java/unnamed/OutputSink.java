/*
 * Sink writing from a DataBuffer; flush and close declare no IOException.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;

public interface OutputSink extends Closeable, Flushable {
    void write(DataBuffer buffer, long byteCount);

    IoTimeout timeout();

    @Override
    void flush();

    @Override
    void close();
}
