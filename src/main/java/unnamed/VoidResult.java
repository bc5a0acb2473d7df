package unnamed;

import kotlin.Unit;

/** The result of a callback that returns nothing (Kotlin's Unit). */
public final class VoidResult {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private VoidResult() {
    }
}
