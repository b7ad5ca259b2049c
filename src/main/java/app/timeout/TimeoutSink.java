/*
 * Wraps a Sink so that each chunk of a write, each flush and each close runs between enter and
 * exit of the shared AsyncTimeout. When the watchdog has fired by exit time, a successful call
 * throws the timeout exception. A failed call has its IOException wrapped as that exception's
 * cause instead.
 */
package app.timeout;

import java.io.IOException;

import okio.Buffer;
import okio.Segment;
import okio.Sink;
import okio.Timeout;
import okio.Util;

public final class TimeoutSink implements Sink {
    public final Sink sink;
    public final AsyncTimeout timeout;

    public TimeoutSink(AsyncTimeout timeout, Sink sink) {
        this.timeout = timeout;
        this.sink = sink;
    }

    @Override public final void write(Buffer source, long byteCount) throws IOException {
        Util.checkOffsetAndCount(source.size, 0, byteCount);
        while (byteCount > 0L) {
            // Count how many bytes to write. This loop guarantees we split on a segment boundary.
            long toWrite = 0L;
            // Adds up whole segments until the total reaches 64 KiB or covers byteCount. For
            // example, with 8192-byte segments and byteCount 100000, the first pass writes 65536
            // bytes and the second pass writes 34464.
            for (Segment s = source.head; toWrite < 65536L; s = s.next) {
                int segmentSize = s.limit - s.pos;
                toWrite += segmentSize;
                if (toWrite >= byteCount) {
                    toWrite = byteCount;
                    break;
                }
            }

            // Emit one write. No timeout enforcement outside this call!
            boolean throwOnTimeout = false;
            // Entering the timeout for each chunk gives every chunk its own full timeout, while
            // any deadline stays fixed.
            timeout.enter();
            try {
                sink.write(source, toWrite);
                byteCount -= toWrite;
                throwOnTimeout = true;
            } catch (IOException e) {
                // exitWithCause already removes the node, so the exit in finally finds it out of
                // the queue, returns false and does not throw a second time.
                throw timeout.exitWithCause(e);
            } finally {
                timeout.exit(throwOnTimeout);
            }
        }
    }

    @Override public final void flush() throws IOException {
        boolean throwOnTimeout = false;
        timeout.enter();
        try {
            sink.flush();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw timeout.exitWithCause(e);
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override public final void close() throws IOException {
        boolean throwOnTimeout = false;
        timeout.enter();
        try {
            sink.close();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw timeout.exitWithCause(e);
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override public final Timeout timeout() {
        return timeout;
    }

    @Override public final String toString() {
        return "AsyncTimeout.sink(" + sink + ")";
    }
}
