/*
 * Handles a timeout by cancelling the stream and then probing the connection with a ping. A new
 * ping is counted and scheduled only when every earlier ping has been acked. Each new ping sets a
 * deadline one second ahead and runs on the connection's executor under a task named after the
 * connection.
 */
package unnamed;

import java.net.SocketTimeoutException;

public final class PingTimeout extends TimeoutBase {
    public final StreamHandle stream;

    public PingTimeout(StreamHandle stream2) {
        this.stream = stream2;
    }

    @Override
    public final void timedOut() {
        this.stream.close(CloseReason.CANCEL);
        Connection connection = this.stream.connection;
        // The ping counters and deadline are read and updated under the connection's lock, so two
        // timeouts cannot both count a new ping.
        synchronized (connection) {
            long j = connection.pingsAcked;
            long j2 = connection.pingsSent;
            // When fewer pings have been acked than sent, a ping is still outstanding and no new
            // one is sent.
            if (j < j2) {
                return;
            }
            connection.pingsSent = j2 + 1;
            // 1,000,000,000 nanoseconds is one second from now.
            connection.deadlineNanos = System.nanoTime() + 1000000000L;
        }
        Scheduler.execute(connection.executor, EncoderChainUtils.concat(new StringBuilder(), connection.connectionName, " ping"), new Consumer2(connection, 15));
    }

    /**
     * Turns the timed-out state into a SocketTimeoutException for callers doing blocking I/O.
     */
    public final void throwIfTimedOut() throws SocketTimeoutException {
        if (isTimedOut()) {
            throw new SocketTimeoutException("timeout");
        }
    }
}
