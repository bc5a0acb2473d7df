/*
 * Sets NONE to 0 and reads DefaultRegistry.instance, which triggers DefaultRegistry's static
 * initialization.
 */
package unnamed;

public abstract class ConfigConstants {
    public static final int NONE;

    static {
        NONE = 0;
        DefaultRegistry registry = DefaultRegistry.instance;
    }
}
