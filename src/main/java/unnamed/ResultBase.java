/*
 * Abstract base adding no members beyond ResultContract.
 */
package unnamed;

public abstract class ResultBase implements ResultContract {
}
