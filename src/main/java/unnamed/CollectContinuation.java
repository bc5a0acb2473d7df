/*
 * Holds refreshSources' saved state across suspensions; on resume, invokeSuspend stores the
 * incoming value and calls refreshSources again with this object as its continuation, passing null
 * as the first argument.
 */
package unnamed;

import java.util.ArrayList;

public final class CollectContinuation extends Continuation2 {

    public final BuiltinScriptLoader owner;
    public Object value;
    public int label;
    public ScriptEntry flow;
    public SourceCollector collector;
    public ArrayList items;
    public int flags;
    public int seenCount;
    public Object firstResult;

    public CollectContinuation(BuiltinScriptLoader owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        value = o;
        // 将 label 标记设为最高位（0x80000000）
        label |= 0x80000000;
        return owner.refreshSources(null, this);
    }
}
