/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher kind 12 touches: sends a value into a ConstraintsController that takes events. */
package unnamed;

public final class Emitters {
    private Emitters() {
    }

    public static void emit(ConstraintsController controller, Object value) {
        if (controller instanceof ConstraintsChannel) {
            ((ConstraintsChannel) controller).send(value);
        }
    }
}
