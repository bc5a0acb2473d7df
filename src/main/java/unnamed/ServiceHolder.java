/*
 * Carries one ServiceDelegate, fixed at construction and exposed as a public final field.
 */
package unnamed;

public final class ServiceHolder {

    public final ServiceDelegate delegate;

    public ServiceHolder(ServiceDelegate delegate) {
        this.delegate = delegate;
    }
}
