package unnamed;

public abstract class Defaults {
    /**
     * Always 0. Loading this class also initializes Sentinel.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // Reading the field forces Sentinel to initialize.
        Sentinel sentinel = Sentinel.INSTANCE;
    }
}
