/*
 * A binary tree node with type code 39, visited in pre-order: itself first, then its left child,
 * then its right child.
 */
package unnamed;

public final class BinaryNode extends Node{
    public Node left;
    public Node right;

    public BinaryNode(final int start, final int end) {
        super(start, end);
        type = 39;
    }

    @Override
    public final void accept(final NodeVisitor visitor) {
        visitor.visit(this);
        left.accept(visitor);
        right.accept(visitor);
    }
}
