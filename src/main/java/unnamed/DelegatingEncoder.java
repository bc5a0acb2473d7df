/*
 * An EncoderBase whose only own state is a new DefaultEncoderDelegate for each instance.
 */
package unnamed;

public final class DelegatingEncoder extends EncoderBase {
    public final EncoderDelegate delegate = new DefaultEncoderDelegate();
}
