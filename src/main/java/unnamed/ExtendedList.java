/*
 * Interface joining java.util.List with x82, declaring no members of its own.
 */
package unnamed;

import java.util.List;

public interface ExtendedList extends List, x82 {
}
