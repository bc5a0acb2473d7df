/*
 * A Firebase Provider whose kind picks the call on get(). Kind 0 passes input as a String to
 * ComponentDiscovery.a. Any other kind passes input as a FirebaseApp to FirebaseInstallations.e.
 * The constructor must pair each kind with an input of the matching type.
 */
package unnamed;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentDiscovery;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallations;

public final class ComponentProvider implements Provider {
    public final int kind;
    public final Object input;

    public ComponentProvider(Object input, int kind) {
        this.kind = kind;
        this.input = input;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return ComponentDiscovery.a((String) this.input);
            default:
                return FirebaseInstallations.e((FirebaseApp) this.input);
        }
    }
}
