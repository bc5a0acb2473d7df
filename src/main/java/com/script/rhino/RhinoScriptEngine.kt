/*
 * Evaluates rule JavaScript in a new Rhino scope each call, with every binding as a global
 * variable; the script's last value returns as a Java object, or null when undefined.
 */
package com.script.rhino

import com.script.ScriptBindings
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

/** Runs a source rule's JavaScript on Rhino (interpreted, no class generation). */
object RhinoScriptEngine {
    fun eval(js: String, bindings: ScriptBindings): Any? {
        val cx = Context.enter()
        try {
            cx.setInterpretedMode(true)
            val scope = cx.initStandardObjects()
            bindings.forEach { (name, value) ->
                ScriptableObject.putProperty(scope, name, Context.javaToJS(value, scope))
            }
            val result = cx.evaluateString(scope, js, "rule", 1, null)
            return when (result) {
                null, is Undefined -> null
                else -> Context.jsToJava(result, Any::class.java)
            }
        } finally {
            // Pairs with Context.enter on this thread, and runs even when the script throws.
            Context.exit()
        }
    }
}
