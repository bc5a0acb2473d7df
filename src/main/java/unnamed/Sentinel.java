package unnamed;

/**
 * The one marker object Defaults loads; it stands only for itself and is compared by identity.
 */
public final class Sentinel {
    public static final Sentinel INSTANCE = new Sentinel();

    private Sentinel() {
    }
}
