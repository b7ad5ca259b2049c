/*
 * Wraps a Source so that each read runs between enter and exit of the shared AsyncTimeout. A read
 * that succeeds after the watchdog fired throws the timeout exception. A failed read has its
 * IOException wrapped with the timeout when time ran out.
 */
package app.timeout;

import java.io.IOException;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

public final class TimeoutSource implements Source {
    public final Source source;
    public final AsyncTimeout timeout;

    public TimeoutSource(AsyncTimeout timeout, Source source) {
        this.timeout = timeout;
        this.source = source;
    }

    @Override public final long read(Buffer sink, long byteCount) throws IOException {
        boolean throwOnTimeout = false;
        timeout.enter();
        try {
            // throwOnTimeout is set only after the read returns, so a failing read reports through
            // exitWithCause instead of finally.
            long result = source.read(sink, byteCount);
            throwOnTimeout = true;
            return result;
        } catch (IOException e) {
            throw timeout.exitWithCause(e);
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override public final void close() throws IOException {
        boolean throwOnTimeout = false;
        try {
            source.close();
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
        return "AsyncTimeout.source(" + source + ")";
    }
}
