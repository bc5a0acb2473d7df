/*
 * Base class whose text form is its value's.
 */
package unnamed;

public abstract class Valued {

    public final int kind = 1;

    public abstract Object getValue();

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                // kind is always 1, so a null getValue throws here.
                return getValue().toString();
            default:
                return super.toString();
        }
    }
}
