/*
 * Wraps a single immutable int as a BaseValue.
 */
package unnamed;

public final class IntValue extends BaseValue {

    public final int value;

    public IntValue(int i) {
        this.value = i;
    }
}
