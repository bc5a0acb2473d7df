/*
 * Declares no members; all behaviour is inherited from BackPressCallback.
 */
package unnamed;

public final class StubTask extends BackPressCallback {}
