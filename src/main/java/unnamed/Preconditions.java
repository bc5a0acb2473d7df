/*
 * Static argument, index and state checks that report failure through Logger3, Diagnostics,
 * StateChecker or Verifier, or by throwing IndexOutOfBoundsException. Messages are formatted only
 * when a check fails. isUserUnlocked caches a positive result in a volatile flag and caches the
 * UserManager in a static field. The class lock guards both. runWhenUserUnlocked uses that check
 * to submit a callable at once, or to wait for the USER_UNLOCKED broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.UserManager;
import android.util.Log;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Preconditions {
    /**
     * Cached system service. It is cleared after an unlocked result or after a
     * NullPointerException, so a later call fetches it again.
     */
    public static UserManager userManager;
    /**
     * Once set to true it is never reset here. The unsynchronised read at the top of
     * isUserUnlocked relies on its volatility.
     */
    public static volatile boolean userUnlocked;

    public static void checkArgument(int value, String template, boolean expression) {
        if (!expression) {
            Logger3.fail(Messages.format(template, value));
        }
    }

    public static void checkArgument(long value, String template, boolean expression) {
        if (!expression) {
            Logger3.fail(Messages.format(template, value));
        }
    }

    public static void checkArgument(String template, int first, int second, boolean expression) {
        if (!expression) {
            Logger3.fail(Messages.format(template, first, second));
        }
    }

    public static void checkArgument(String template, Object value, boolean expression) {
        if (!expression) {
            Logger3.fail(Messages.format(template, value));
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            Logger3.fail(message);
        }
    }

    /**
     * Valid indexes run from 0 to size - 1. For example, index 3 with size 3 yields "index (3)
     * must be less than size (3)". A negative size with a non-negative index is reported through
     * Logger3.fail instead of the exception.
     */
    public static void checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                Logger3.fail(EncoderChainUtils.prefixed(size, "negative size: "));
                return;
            }
            message = Messages.format("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = Messages.format("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    public static void checkNotNull(Object value, String template, Object argument) {
        if (value == null) {
            Diagnostics.fail(Messages.format(template, argument));
        }
    }

    public static void checkNotNull(Object o) {
        // throws NullPointerException when o is null
        o.getClass();
    }

    public static void checkNotNull(Object o, String message) {
        if (o == null) {
            Diagnostics.fail(message);
        }
    }

    /**
     * Unlike checkElementIndex, index equal to size passes. For example, index 3 with size 3 is a
     * valid position.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index >= 0 && index <= size) {
            return;
        }
        IndexErrors.throwIndexOutOfBounds(badPositionIndex(index, size, "index"));
    }

    /**
     * Start is reported before end. For example, start 2, end 1, size 5 gives "end index (1) must
     * not be less than start index (2)", and start 6 gives a start index message.
     */
    public static void checkPositionIndexes(int start, final int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException((start >= 0 && start <= size) ? ((end >= 0 && end <= size) ? Messages.format("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start)) : badPositionIndex(end, size, "end index")) : badPositionIndex(start, size, "start index"));
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            StateChecker.fail();
        }
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            Logger3.failState(message);
        }
    }

    public static void verifyState(boolean expression) {
        if (!expression) {
            Verifier.fail();
        }
    }

    /**
     * Returns the message for a bad index. For a non-negative index with a negative size, it calls
     * Logger3.fail and then returns null.
     */
    public static String badPositionIndex(int index, final int size, final String desc) {
        if (index < 0) {
            return Messages.format("%s (%s) must not be negative", desc, index);
        }
        if (size >= 0) {
            return Messages.format("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
        Logger3.fail(EncoderChainUtils.prefixed(size, "negative size: "));
        return null;
    }

    public static ListenableFuture runWhenUserUnlocked(final Context context, final Callable callable, final Executor executor) {
        final Callable task = callable;
        // If the user is already unlocked, the callable is submitted straight to the executor.
        if (isUserUnlocked(context)) {
            final ListenableFuture result = Futures.submit(task, executor);
            return result;
        }
        final SettableFuture settable = SettableFuture.create();
        final AtomicBoolean atomicBoolean = new AtomicBoolean();
        final UnlockReceiver unlockReceiver = new UnlockReceiver(atomicBoolean, context, settable, task, executor);
        // The unlock state is checked again after registering, in case unlock happened in between.
        // The same flag is given to the receiver, and compareAndSet lets only one side claim the
        // task.
        context.registerReceiver(unlockReceiver, new IntentFilter("android.intent.action.USER_UNLOCKED"));
        if (isUserUnlocked(context) && atomicBoolean.compareAndSet(false, true)) {
            try {
                context.unregisterReceiver(unlockReceiver);
            }
            catch (IllegalArgumentException ex) {
                // A failure to unregister is only logged, and the task is still submitted.
                Log.w("DirectBootUtils", "Failed to unregister receiver", ex);
            }
            final ListenableFuture result2 = Futures.submit(task, executor);
            settable.setFuture(result2);
            return settable;
        }
        // The listener gets the future, flag, context and receiver and runs on the direct executor
        // when the settable future completes.
        settable.addListener(new UnlockCompletion(settable, atomicBoolean, context, unlockReceiver, 6, false), MoreExecutors.directExecutor());
        return settable;
    }

    /**
     * Unlocked means UserManager reports the user unlocked, the user is not running, or no
     * UserManager is available. A true result is cached for the process.
     */
    public static boolean isUserUnlocked(final Context context) {
        if (Preconditions.userUnlocked) {
            return true;
        }
        synchronized (Preconditions.class) {
            // Checked again under the lock, because another thread may have set the flag while
            // this one waited.
            if (!Preconditions.userUnlocked) {
                boolean unlocked = false;
                // Up to two attempts; a NullPointerException from UserManager causes a retry.
                for (int attempt = 1; attempt <= 2; ++attempt) {
                    UserManager manager = Preconditions.userManager;
                    if (manager == null) {
                        manager = context.getSystemService(UserManager.class);
                        Preconditions.userManager = manager;
                    }
                    if (manager == null) {
                        unlocked = true;
                        break;
                    }
                    try {
                        // A NullPointerException here drops the cached manager and retries once.
                        // Two failures in a row return false without caching.
                        if (manager.isUserUnlocked() || !manager.isUserRunning(android.os.Process.myUserHandle())) {
                            unlocked = true;
                        }
                    }
                    catch (NullPointerException ex) {
                        Log.w("DirectBootUtils", "Failed to check if user is unlocked.", ex);
                        Preconditions.userManager = null;
                        continue;
                    }
                    if (unlocked) {
                        // The manager is dropped after an unlocked result, because the flag now
                        // answers every later call.
                        Preconditions.userManager = null;
                    }
                    break;
                }
                if (unlocked) {
                    Preconditions.userUnlocked = true;
                }
                return unlocked;
            }
        }
        // Reached only when another thread set the flag between the fast-path read and acquiring
        // the lock.
        return true;
    }

}
