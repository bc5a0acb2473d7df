/*
 * Selector evaluator that matches an element by comparing its position among its element siblings
 * with a fixed index.
 */
package unnamed;

public final class IndexEvaluator extends ElementEvaluator {
    public final int mode;
    public final int index;

    /**
     * The index comes first and the mode second in the argument list.
     */
    public IndexEvaluator(int i, int i2) {
        this.mode = i2;
        this.index = i;
    }

    // Mode 0 is :eq, 1 is :gt, anything else is :lt.
    @Override
    public final boolean matches(HtmlElement element, HtmlElement element2) {
        int i = this.mode;
        int i2 = this.index;
        switch (i) {
            case 0:
                return element2.elementSiblingIndex() == i2;
            case 1:
                return element2.elementSiblingIndex() > i2;
            default:
                // The :lt case also rejects element2 when it is the same object as element.
                return element != element2 && element2.elementSiblingIndex() < i2;
        }
    }

    @Override
    public final String toString() {
        int i = this.mode;
        int i2 = this.index;
        return i != 0 ? i != 1 ? String.format(":lt(%d)", Integer.valueOf(i2)) : String.format(":gt(%d)", Integer.valueOf(i2)) : String.format(":eq(%d)", Integer.valueOf(i2));
    }
}
