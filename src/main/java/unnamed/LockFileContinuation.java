/*
 * Continuation that carries FileLockManager.lock's state across suspension points: the input
 * stream, the file lock, a locked flag, the latest result and a step label. On resumption,
 * invokeSuspend stores the result, sets the top bit of label and calls lock again with itself.
 */
package unnamed;

import java.io.FileInputStream;
import java.nio.channels.FileLock;

public final class LockFileContinuation extends Continuation2 {
    public d13 state;
    public FileInputStream inputStream;
    public FileLock fileLock;
    public boolean locked;
    public Object result;
    public int label;
    public final FileLockManager manager;

    public LockFileContinuation(FileLockManager fileLockManager, Continuation2 continuation2) {
        super(continuation2);
        this.manager = fileLockManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.manager.lock(null, this);
    }
}
