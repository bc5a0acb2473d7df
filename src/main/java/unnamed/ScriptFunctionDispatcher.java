/*
 * Lets one Rhino callable type stand for six different static script functions: the int fixed at
 * construction selects which NativeWeakMap, NativeWeakSet or ScriptRuntimeES6 method receives the
 * call's context, scope, this object and arguments unchanged.
 */
package unnamed;

import java.io.Serializable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeWeakMap;
import org.mozilla.javascript.NativeWeakSet;
import org.mozilla.javascript.ScriptRuntimeES6;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.SerializableCallable;

public final class ScriptFunctionDispatcher implements SerializableCallable, Serializable {

    /**
     * Sole field and set once, so a serialized instance keeps its target.
     */
    public final int caseIndex;
    
    public ScriptFunctionDispatcher(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        switch (caseIndex) {
            case 0:
                return NativeWeakMap.l(cx, scope, thisObj, args);
            case 1:
                return NativeWeakMap.k(cx, scope, thisObj, args);
            case 2:
                return NativeWeakSet.j(cx, scope, thisObj, args);
            case 3:
                return NativeWeakSet.g(cx, scope, thisObj, args);
            case 4:
                return NativeWeakSet.k(cx, scope, thisObj, args);
            default:
                // Any index other than 0 through 4, negatives included, lands here.
                return ScriptRuntimeES6.a(cx, scope, thisObj, args);
        }
    }
}
