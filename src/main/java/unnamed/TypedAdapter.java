/*
 * Base adapter whose Item handlers cast to TypedItem and forward to typed hooks, which do nothing
 * unless a subclass overrides them.
 */
package unnamed;

public abstract class TypedAdapter {
    /**
     * An argument that is not a TypedItem fails the cast with ClassCastException.
     */
    public void handleItem(Item item, int index) {
        handleTypedItem((TypedItem) item, index);
    }

    public void handleTypedItem(TypedItem typedItem, int index) {
    }

    public void handleValue(Item item) {
        handleTypedValue((TypedItem) item);
    }

    public void handleTypedValue(TypedItem typedItem) {
    }
}
