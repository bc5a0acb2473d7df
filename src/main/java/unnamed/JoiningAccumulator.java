/*
 * Accumulates char sequences into a JoinBuffer, appending the separator before every element
 * except the first. For example, with separator ", " the inputs "a" then "b" produce "a, b".
 */
package unnamed;

import java.util.function.BiConsumer;

public final class JoiningAccumulator implements BiConsumer {
    @Override
    public final void accept(Object obj, Object obj2) {
        JoinBuffer joinBuffer = (JoinBuffer) obj;
        CharSequence charSequence = (CharSequence) obj2;
        BuilderChecks.check(joinBuffer.builder);
        if (!joinBuffer.first) {
            joinBuffer.builder.append(joinBuffer.separator);
        }
        joinBuffer.builder.append(charSequence);
        joinBuffer.first = false;
    }
}
