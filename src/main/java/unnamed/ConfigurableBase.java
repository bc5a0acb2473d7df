/*
 * Thin subclass exposing BaseConfigurable's two constructors, one taking a b95.
 */
package unnamed;

public class ConfigurableBase extends BaseConfigurable {
    public ConfigurableBase(b95 windowInsets) {
        super(windowInsets);
    }

    public ConfigurableBase() {
    }
}
