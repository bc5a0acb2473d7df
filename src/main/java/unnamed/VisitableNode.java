/*
 * Leaf node for double dispatch: accept hands itself to the visitor's visit.
 */
package unnamed;

public final class VisitableNode extends AbstractNode {
  @Override
  public final void accept(NodeVisitor nodeVisitor) {
    nodeVisitor.visit(this);
  }
}
