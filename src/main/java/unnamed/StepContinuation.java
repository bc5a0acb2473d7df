/*
 * Continuation for SuspendSteps.run: invokeSuspend records the value it resumes with, flags label
 * and re-enters run with this object, whose two state fields carry an InsetsListener and a FileRef
 * between steps.
 */
package unnamed;

public final class StepContinuation extends Continuation2 {

    // 挂起点之间保存的状态
    public InsetsListener firstState;
    public FileRef secondState;
    public Object result;           // 保存传入 invokeSuspend 的结果
    public int label;               // 用于标记协程恢复点

    public StepContinuation(ContinuationHandle continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object o) {
        result = o;
        // 修改 label，标记已经恢复
        label = label | Integer.MIN_VALUE;
        // 此处直接传 null 给挂起函数
        return SuspendSteps.run(null, StepContinuation.this);
    }
}
