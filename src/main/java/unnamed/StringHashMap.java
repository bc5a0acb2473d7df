/*
 * Raw HashMap subclass with no members, so keys and values are untyped.
 */
package unnamed;

import java.util.HashMap;

public final class StringHashMap extends HashMap {
    
}
