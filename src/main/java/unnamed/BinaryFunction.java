package unnamed;

import kotlin.jvm.functions.Function2;

/** A callback of two arguments (Kotlin's Function2). */
public interface BinaryFunction extends Function2<Object, Object, Object> {
}
