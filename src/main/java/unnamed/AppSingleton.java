/*
 * Lazily creates one shared AppSingleton, each holding its own TaskExecutor, using double-checked
 * locking on the class.
 */
package unnamed;

public final class AppSingleton extends AbstractHolder {
    public static final DispatchExecutor defaultHelper = new DispatchExecutor(0);
    public static volatile AppSingleton instance;
    public final TaskExecutor holder;

    public AppSingleton() {
        this.holder = new TaskExecutor();
    }

    public static AppSingleton getInstance() {
        // Reading the volatile field once into a local lets the common, already-built path return
        // without taking the lock.
        AppSingleton appSingleton = instance;

        if (appSingleton != null) return appSingleton;

        synchronized (AppSingleton.class) {
            if (instance == null) {
                instance = new AppSingleton();
            }
        }

        return instance;
    }
}
