/*
 * Passes its source to BaseEncoder and adds nothing beyond implementing HandlerView.
 */
package unnamed;

public final class WrappedHandler extends BaseEncoder implements HandlerView {

  public WrappedHandler(HandlerSource source) {
    super(source);
  }
}
