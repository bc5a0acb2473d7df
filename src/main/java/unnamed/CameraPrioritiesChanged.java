/*
 * Singleton event object announcing that camera priorities changed; toString gives its class name.
 */
package unnamed;

public final class CameraPrioritiesChanged extends CameraEvent {

    public static final CameraPrioritiesChanged INSTANCE = new CameraPrioritiesChanged();

    @Override
    public String toString() {
        return "CameraPrioritiesChanged";
    }
}
