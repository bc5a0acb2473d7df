/*
 * Continuation for MusicApi.saveCover: on each resume it records the result, flags label and calls
 * saveCover again with itself, returning whatever that call returns.
 */
package unnamed;

public final class OwnerContinuation extends Continuation2 {

    // owner 指向外部对象，result 和 label 用于挂起结果和恢复点标记，
    // savedString、savedLong 为挂起点之间保存的状态
    public final MusicApi owner;
    public Object result;
    public int label;
    public String savedString;
    public long savedLong;

    public OwnerContinuation(MusicApi owner, Continuation2 continuation) {
        // 调用父类的构造方法，传入原始 continuation
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        // 保存协程返回结果，并设置恢复点标记
        this.result = o;
        this.label |= Integer.MIN_VALUE; // 等价于 label |= 0x80000000
        return owner.saveCover(0L, null, this);
    }
}
