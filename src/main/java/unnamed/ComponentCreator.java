/*
 * Firebase ComponentFactory whose create call is chosen by the kind fixed at construction. Kinds 0
 * to 3 each call a different static method on Component, and any other kind calls Component.a.
 * Every call passes the stored argument and the container being resolved.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ComponentCreator implements ComponentFactory {
    public final int kind;
    public final Object argument;

    public ComponentCreator(Object argument, int kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        int kind = this.kind;
        Object argument = this.argument;
        Object result = switch (kind) {
            case 0 -> Component.c(argument, componentContainer);
            case 1 -> Component.e(argument, componentContainer);
            case 2 -> Component.d(argument, componentContainer);
            case 3 -> Component.b(argument, componentContainer);
            default -> Component.a(argument, componentContainer);
        };
        return result;
    }
}
