/*
 * Hands block to BlockingBridge.run with IoContext.INSTANCE and returns that call's result.
 */
package unnamed;

public abstract class BlockingUtils {
    public static Object runInIoContext(SuspendFunction2 block) {
        return BlockingBridge.run(IoContext.INSTANCE, block);
    }
}
