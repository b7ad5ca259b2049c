package app.timeout;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import androidx.annotation.Nullable;

import okio.Timeout;

/**
 * Timeout enforced by one shared watchdog thread. enter() queues this node by deadline and exit()
 * removes it. If the watchdog removes it first, timedOut() runs and exit() reports true. Queue
 * state is guarded by the AsyncTimeout.class monitor.
 */
public class AsyncTimeout extends Timeout {
  /**
   * Daemon thread that waits for the queued timeouts and notifies each node whose time has passed.
   * It exits after the queue has stayed empty for the idle timeout.
   */
  public static final class WatchdogThread extends Thread {
    public WatchdogThread() {
      super("Okio Watchdog");
      setDaemon(true);
    }

    @Override public final void run() {
      while (true) {
        try {
          AsyncTimeout timedOut;
          synchronized (AsyncTimeout.class) {
            // awaitTimeout waits on the class monitor, which releases the lock while it sleeps.
            timedOut = awaitTimeout();

            // Didn't find a node to interrupt. Try again.
            if (timedOut == null) continue;

            // The queue is completely empty. Let this thread exit and let another watchdog thread
            // get created on the next call to enter().
            if (timedOut == head) {
              // Clearing head under the lock makes the next enter() create a new head and
              // watchdog, so no node waits on a thread that has exited.
              head = null;
              return;
            }
          }

          // Close the timed out node.
          timedOut.timedOut();
        } catch (InterruptedException ignored) {
        }
      }
    }
  }

  /** Duration for the watchdog thread to be idle before it shuts itself down. */
  public static final long IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);
  /**
   * 60 seconds in nanoseconds, for comparing against nanoTime differences.
   */
  public static final long IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS);

  /**
   * Dummy head node of the linked list of pending timeouts, sorted in deadline order. It is created
   * together with the watchdog thread when the first timeout is scheduled.
   */
  public static @Nullable AsyncTimeout head;

  /** True if this node is currently in the queue. */
  public boolean inQueue;

  /** The next node in the linked list. */
  public @Nullable AsyncTimeout next;

  /** If scheduled, this is the time that the watchdog should time this out. */
  public long timeoutAt;

  /** Returns the timed out node if the timeout elapsed. */
  public static @Nullable AsyncTimeout awaitTimeout() throws InterruptedException {
    // Get the next eligible node.
    AsyncTimeout node = head.next;

    // The queue is empty. Wait until either something is enqueued or the idle timeout elapses.
    if (node == null) {
      // Elapsed time is checked separately because wait can return early on notify or spuriously.
      long startNanos = System.nanoTime();
      AsyncTimeout.class.wait(IDLE_TIMEOUT_MILLIS);
      // Returns head only if the queue is still empty and the full idle time has passed. The
      // caller treats head as the signal to exit.
      return head.next == null && (System.nanoTime() - startNanos) >= IDLE_TIMEOUT_NANOS
          ? head // The idle timeout elapsed.
          : null; // The situation has changed.
    }

    // Subtracting nanoTime values, rather than comparing absolute ones, stays correct if nanoTime
    // wraps.
    long waitNanos = node.timeoutAt - System.nanoTime();

    // The head of the queue hasn't timed out yet. Await that.
    if (waitNanos > 0) {
      // Splits the wait into millis and leftover nanos. For example, 2,500,300 ns waits 2 ms plus
      // 500,300 ns.
      long ms = waitNanos / 1_000_000L;
      AsyncTimeout.class.wait(ms, (int) (waitNanos - (ms * 1_000_000L)));
      // Returns null so the caller checks again, since an earlier node may have been inserted in
      // the meantime.
      return null;
    }

    // The head of the queue has timed out. Remove it.
    head.next = node.next;
    // Once the node is unlinked, exit() cannot find it and so returns true.
    node.next = null;
    return node;
  }

  /**
   * Puts this timeout on the watchdog queue, unless it has neither a timeout nor a deadline.
   *
   * The scheduled time is the soonest of the current specified timeout, which starts from
   * this moment, and the deadline, if one is specified.
   */
  public final void enter() {
    // enter and exit must alternate. A second enter before exit would insert the node twice.
    if (inQueue) throw new IllegalStateException("Unbalanced enter/exit");
    long timeoutNanos = timeoutNanos();
    boolean hasDeadline = hasDeadline();
    // Such nodes never join the queue and inQueue stays false, so exit() returns false.
    if (timeoutNanos == 0 && !hasDeadline) {
      return; // No timeout and no deadline? Don't bother with the queue.
    }
    inQueue = true;
    synchronized (AsyncTimeout.class) {
      // Start the watchdog thread and create the head node when the first timeout is scheduled.
      if (head == null) {
        // The head is a sentinel and never times out itself. Real nodes start at head.next.
        head = new AsyncTimeout();
        new AsyncTimeout.WatchdogThread().start();
      }

      long now = System.nanoTime();
      if (timeoutNanos != 0 && hasDeadline) {
          // Compute the earliest event; either timeout or deadline. Because nanoTime can wrap around,
          // Math.min() is undefined for absolute values, but meaningful for relative ones.
          timeoutAt = now + Math.min(timeoutNanos, deadlineNanoTime() - now);
      } else if (timeoutNanos != 0) {
        timeoutAt = now + timeoutNanos;
      } else if (hasDeadline) {
        timeoutAt = deadlineNanoTime();
      } else {
        throw new AssertionError();
      }

      // Insert the node in sorted order.
      long remainingNanos = timeoutAt - now;
      AsyncTimeout prev = head;
      while (true) {
        // Compares times relative to now so nanoTime wrap does not break the order. A node with an
        // equal time goes after the existing ones.
        if (prev.next == null || remainingNanos < prev.next.timeoutAt - now) {
          next = prev.next;
          prev.next = this;
          if (prev == head) {
            // Only a new front node can shorten the watchdog's current wait, so other inserts need
            // no wake-up.
            AsyncTimeout.class.notify(); // Wake up the watchdog when inserting at the front.
          }
          break;
        }
        prev = prev.next;
      }
    }
  }

  /**
   * Returns {@code cause} if this didn't time out, otherwise returns the {@link
   * InterruptedIOException} that this synthesizes with {@code cause} as its cause.
   */
  public final IOException exitWithCause(IOException cause) throws IOException {
    // A node that is no longer in the queue was already removed by the watchdog.
    if (!exit()) return cause;
    return newTimeoutException(cause);
  }

  /**
   * Throws an IOException if this timed out.
   *
   * @param throwOnTimeout {@code true} to throw when this has timed out
   */
  public final void exit(boolean throwOnTimeout) throws IOException {
    boolean timedOut = exit();
    if (timedOut && throwOnTimeout) throw newTimeoutException(null);
  }

  /**
   * Removes the node from the queue and returns true if the node timed out.
   */
  public final boolean exit() {
    // Also covers enter() calls that skipped the queue.
    if (!inQueue) return false;
    inQueue = false;
    synchronized (AsyncTimeout.class) {
      // Linear scan. Finding the node means it is still pending.
      for (AsyncTimeout prev = head; prev != null; prev = prev.next) {
        if (prev.next == this) {
          prev.next = this.next;
          this.next = null;
          return false;
        }
      }
      // The timeout already fired.
      return true;
    }
  }

  /** Invoked by the watchdog thread when the time between calls to {@link #enter()}
   * and {@link #exit()} has exceeded the timeout. */
  public void timedOut() {
  }

  /**
   * Returns an {@link IOException} to represent a timeout. By default this method returns {@link
   * InterruptedIOException}. If {@code cause} is non-null it is set as the cause of the returned
   * exception.
   */
  public IOException newTimeoutException(@Nullable IOException cause) {
    InterruptedIOException e = new InterruptedIOException("timeout");
    if (cause != null) {
        e.initCause(cause);
    }
    return e;
  }
}
