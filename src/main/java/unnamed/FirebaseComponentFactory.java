/*
 * One ComponentFactory class serves eleven components. The index fixed at construction chooses
 * which registrar method builds the component from the container on each create call.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

public final class FirebaseComponentFactory implements ComponentFactory {
    /**
     * Chooses the branch in create: indices 0 to 9 map one to one, and any other value, negatives
     * included, reaches the last TransportRegistrar method.
     */
    public final int index;

    public FirebaseComponentFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Each call delegates straight to the chosen method and returns its result; nothing is
        // cached here.
        switch (index) {
            case 0:
                return DefaultUserAgentPublisher.a(container);
            case 1:
                return ExecutorsRegistrar.g(container);
            case 2:
                return ExecutorsRegistrar.e(container);
            case 3:
                return ExecutorsRegistrar.a(container);
            case 4:
                return ExecutorsRegistrar.d(container);
            case 5:
                return FirebaseInstallationsRegistrar.a(container);
            case 6:
                return FirebaseSessionsRegistrar.b(container);
            case 7:
                return FirebaseSessionsRegistrar.a(container);
            case 8:
                return TransportRegistrar.c(container);
            case 9:
                return TransportRegistrar.b(container);
            default:
                return TransportRegistrar.a(container);
        }
    }
}
