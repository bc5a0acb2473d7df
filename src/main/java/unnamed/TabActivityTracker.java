package unnamed;

/**
 * The tab the user last touched and when (elapsedRealtime), written under lock on every touch-down
 * on a page (CallbackDispatcher2 kind 18).
 */
public final class TabActivityTracker {
    public static final Object lock = new Object();
    public static String lastTabId;
    public static long lastInteraction;
}
