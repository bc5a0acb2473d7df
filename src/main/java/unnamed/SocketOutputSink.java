/*
 * Sink that writes buffered segments to a socket's output stream under a SocketTimeout. Each
 * blocking stream call is bracketed by timeout.enter() and exit(), and a true exit() turns the
 * outcome into a timeout exception. The socket and a shared AtomicInteger come from the state
 * object; close uses that integer so output shutdown and the final socket close each run once.
 * Checked exceptions leave every method unwrapped through sneakyRethrow.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public final class SocketOutputSink implements DataSink {
    public final BrowserMenu socketState;
    public final OutputStream outputStream;
    public final SocketTimeout timeout;

    public SocketOutputSink(BrowserMenu state) throws IOException {
        this.socketState = state;
        Socket socket = (Socket) state.second;
        this.outputStream = socket.getOutputStream();
        this.timeout = new SocketTimeout(socket);
    }

    @Override
    public final void write(Buffer2 source, long byteCount) {
        try {
            // Checks byteCount against the buffer size before anything is written.
            Util.checkOffsetAndCount(source.size, 0L, byteCount);
            while (byteCount > 0L) {
                timeout.throwIfReached();
                BufferSegment segment = source.head;
                // At most one segment per pass: with byteCount 10000 and a head segment holding
                // 8192 bytes, the first pass writes 8192 and pops it, and the second writes 1808
                // from the next segment.
                int bytesToWrite = (int) Math.min(byteCount, segment.limit - segment.pos);
                timeout.enter();
                try {
                    try {
                        outputStream.write(segment.data, segment.pos, bytesToWrite);
                    } catch (IOException e) {
                        if (timeout.exit()) throw timeout.newTimeoutException(e);
                        throw e;
                    }
                } catch (Throwable e) {
                    timeout.exit();
                    throw e;
                }
                if (timeout.exit()) {
                    throw timeout.newTimeoutException(null);
                }
                // Bookkeeping runs only after a successful write, so a failed write leaves this
                // segment and the buffer size unchanged.
                segment.pos += bytesToWrite;
                byteCount -= bytesToWrite;
                source.size -= bytesToWrite;
                if (segment.pos == segment.limit) {
                    source.head = segment.pop();
                    SegmentRecycler.recycle(segment);
                }
            }
        } catch (Throwable e) {
            throw sneakyRethrow(e);
        }
    }

    @Override
    public final void flush() {
        try {
            SocketTimeout timeout = this.timeout;
            timeout.enter();
            try {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    throw timeout.exit() ? timeout.newTimeoutException(e) : e;
                }
            } catch (Throwable e) {
                timeout.exit();
                throw e;
            }
            if (timeout.exit()) throw timeout.newTimeoutException(null);
        } catch (Throwable e) {
            throw sneakyRethrow(e);
        }
    }

    @Override
    public final void close() {
        try {
            OutputStream outputStream = this.outputStream;
            BrowserMenu state = this.socketState;
            SocketTimeout timeout = this.timeout;
            timeout.enter();
            boolean nothingToShutDown = false;
            try {
                try {
                    AtomicInteger atomicInt = (AtomicInteger) state.third;
                    Socket socket = (Socket) state.second;
                    // 第 0 位标记输出端已关闭；置位后值为 3 时关闭整个套接字
                    int newValue;
                    // Retries until bit 0 is set on the current value. If another close already
                    // set it, newValue becomes 0, which oldValue | 1 can never produce.
                    while (true) {
                        int oldValue = atomicInt.get();
                        if ((oldValue & 0x01) != 0) {
                            newValue = 0;
                            break;
                        }
                        newValue = oldValue | 1;
                        if (atomicInt.compareAndSet(oldValue, newValue)) {
                            break;
                        }
                    }

                    // An old value of 0 becomes 1 and only the output side is shut down. An old
                    // value of 2 becomes 3 and the whole socket is closed.
                    switch (newValue) {
                        case 0:
                            nothingToShutDown = true;
                            break;
                        case 3:
                            socket.close();
                            break;
                        default:
                            // Flushes before shutdownOutput so buffered bytes are sent. Sockets
                            // that cannot half-close, such as an SSLSocket, throw
                            // UnsupportedOperationException, and the stream is closed instead.
                            if (socket.isClosed() || socket.isOutputShutdown()) {
                                nothingToShutDown = true;
                                break;
                            }
                            outputStream.flush();
                            try {
                                socket.shutdownOutput();
                            } catch (UnsupportedOperationException unused) {
                                outputStream.close();
                            }
                    }
                } catch (IOException e) {
                    throw timeout.exit() ? timeout.newTimeoutException(e) : e;
                }
            } catch (Throwable e) {
                timeout.exit();
                throw e;
            }
            // On the no-op path the exit result is ignored, so a repeat close never reports a
            // timeout.
            if (nothingToShutDown) {
                timeout.exit();
                return;
            }
            if (timeout.exit()) {
                throw timeout.newTimeoutException(null);
            }
        } catch (Throwable e) {
            throw sneakyRethrow(e);
        }
    }

    @Override
    public final TimeoutBase timeout() {
        return timeout;
    }

    @Override
    public final String toString() {
        return "sink(" + (Socket) socketState.second + ")";
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
        throw (T) t;
    }
}
