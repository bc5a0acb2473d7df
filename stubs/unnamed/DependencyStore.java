/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher kind 6 touches (WorkManager >= 2.9's dependency DAO, whose Room insert lambda this is; 2.7.1 is served). */
package unnamed;

public class DependencyStore {
    public androidx.room.EntityInsertAdapter insertAdapter;
}
