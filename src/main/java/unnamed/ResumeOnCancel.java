/*
 * Completion node that moves a finishing ParentJob on to its next child after context. If no child
 * takes over, it closes the finishing state's child list with token 2 and looks once more for a
 * child added meanwhile. Only if none is found does it finalize the state and run afterCompletion.
 * It reports itself as not cancellable.
 */
package unnamed;

public final class ResumeOnCancel extends CompletionNode {
   public final ParentJob continuation;
   public final FinishingState result;
   public final ChildNode context;
   public final Object state;

   public ResumeOnCancel(ParentJob continuation, FinishingState result, ChildNode context, Object state) {
      super();
      this.continuation = continuation;
      this.result = result;
      this.context = context;
      this.state = state;
   }

   @Override
   public final void onCancellation(Throwable cause) {
      ChildNode next = ParentJob.nextChild(this.context);
      if (next == null || !continuation.tryWaitForChild(this.result, next, this.state)) {
         this.result.list.close(new ClosedToken(2), 2);
         // Check once more for a child added before the list was closed.
         ChildNode retry = ParentJob.nextChild(this.context);
         if (retry == null || !continuation.tryWaitForChild(this.result, retry, this.state)) {
            continuation.afterCompletion(continuation.finalizeState(this.result, this.state));
         }
      }
   }

   @Override
   public final boolean isCancellable() {
      return false;
   }
}
