/*
 * Adds nothing beyond passing the WrappedInstance to BaseEncoder's constructor and declaring
 * InstanceView.
 */
package unnamed;

public final class DelegatingWrapper extends BaseEncoder implements InstanceView {
    public DelegatingWrapper(WrappedInstance instance) {
        super(instance);
    }
}
