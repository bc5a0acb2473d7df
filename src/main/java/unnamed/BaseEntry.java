/*
 * Abstract subtype of AbstractEntry that adds no members or behaviour.
 */
package unnamed;

public abstract class BaseEntry extends AbstractEntry {
}
