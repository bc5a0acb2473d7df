/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher kind 7 touches: the registrations still open. */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public class CancelRegistry {
    public final Set<Registration> handles = new LinkedHashSet<>();
}
