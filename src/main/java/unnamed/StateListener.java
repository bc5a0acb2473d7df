/*
 * A single-method callback that receives a StateUpdate and a boolean flag.
 */
package unnamed;

public interface StateListener {
    void onStateChanged(StateUpdate state, boolean flag);
}
