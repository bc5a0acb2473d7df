/*
 * Tree node with type code 89 and a tail node that must be set before it is visited.
 */
package unnamed;

public final class ExtendedNode extends BaseNode {
    public Node tail;

    public ExtendedNode(int i, int i2) {
        super(i, i2);
        this.type = 89;
    }

    @Override
    public final void accept(NodeVisitor nodeVisitor) {
        nodeVisitor.visit(this);
        if (this.child != null) {
            nodeVisitor.visit(this.child);
        }
        // A null tail throws here, after the node and its child have already been visited.
        this.tail.getClass();
        nodeVisitor.visit(this.tail);
    }
}
