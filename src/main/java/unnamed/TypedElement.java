/*
 * Visitable node whose constructors all set type to 0x8F; accept dispatches to the visitor's visit
 * overload for this class.
 */
package unnamed;

public final class TypedElement extends Node {
    public TypedElement(int i) {
        super(i);
        this.type = 0x8F;
    }

    public TypedElement(int i, int i1) {
        super(i, i1);
        this.type = 0x8F;
    }

    public TypedElement() {
        this.type = 0x8F;
    }

    @Override
    public void accept(NodeVisitor v) {
        v.visit(this);
    }
}
