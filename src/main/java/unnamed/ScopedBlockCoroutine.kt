/*
 * Runs a block against a scope, directly on its value when awaiting is off, otherwise through the
 * scope's runner. A writing run enters the gate's exclusive section first when the scope is not
 * ready.
 */
package unnamed

suspend fun runScopedBlock(
    scope: ScopeHolder,
    awaitEnabled: Boolean,
    readOnly: Boolean,
    gate: ProgressGate,
    block: (ScopeValue) -> Any?,
    variant: Int
): Any? {
    if (!awaitEnabled) {
        return block((scope as DefaultScopeHolder).value)
    }

    val mode = if (readOnly) StartMode.DEFERRED else StartMode.IMMEDIATE

    if (!readOnly && !scope.awaitReady()) {
        gate.exclusiveSection().enter()
    }

    val result = scope.runBlock(mode, BlockCallable(null, block, variant))

    // awaitReady is asked again here, so the section is released only when it still reports false.
    if (readOnly || scope.awaitReady()) {
        return result
    }

    val section = gate.exclusiveSection()
    section.handler.release(section.beforeRelease, section.afterRelease)
    return result
}
