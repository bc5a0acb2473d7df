/*
 * Holds one static, insertion-ordered mutable set shared by all its callers.
 */
package unnamed;

import java.util.LinkedHashSet;

public abstract class StringSetHolder {
    public static final LinkedHashSet values = new LinkedHashSet<>();
}
