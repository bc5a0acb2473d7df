/*
 * Syntax node tagged with type 133 whose accept visits itself, then its inherited operand, then
 * its child, so child must be set first.
 */
package unnamed;

public final class BoxNode extends OperandNode
{

    public SyntaxNode child;

    public BoxNode(int n)
    {
        super(n);
        type = 133;
    }

    @Override
    public final void accept(SyntaxVisitor v)
    {
        v.visit(this);
        operand.accept(v);
        child.accept(v);
    }
}
