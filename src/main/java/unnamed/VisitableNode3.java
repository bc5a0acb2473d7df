/*
 * Call node with an extra initializer child, whose accept runs a fixed visiting order.
 */
package unnamed;

import java.util.List;

public final class VisitableNode3 extends CallNode {
   public InitializerNode child;

   public VisitableNode3(int type) {
      super(type);
      // The type passed in goes to the superclass and is then overwritten with 30.
      this.type = 30;
   }

   @Override
   public final void accept(NodeVisitor visitor) {
      visitor.visit(this);

      target.accept(visitor);

      List arguments = this.arguments;
      // Visit order is this node, then the target, then each argument in list order, with a null
      // list treated as NO_ARGS, and finally the child if present.
      for(Object argument : arguments == null ? CallNode.NO_ARGS : arguments) {
         ((Node) argument).accept(visitor);
      }

      if(child != null) {
         child.accept(visitor);
      }
   }
}
