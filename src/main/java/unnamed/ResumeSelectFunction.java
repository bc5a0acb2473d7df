/*
 * Singleton three-argument function reference that registers a select clause on a job: an
 * incomplete job gets an OnAwaitHandler attached to its completion, while a finished job's state
 * is written straight into the select state.
 */
package unnamed;

public final class ResumeSelectFunction extends FunctionReferenceBase implements Function3 {
    public static final ResumeSelectFunction INSTANCE = new ResumeSelectFunction(3, Job.class, "onAwaitInternalRegFunc", "onAwaitInternalRegFunc(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0);

    public ResumeSelectFunction(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Job job = (Job) obj;
        SelectState selectState = (SelectState) obj2;
        // Each pass re-reads the state, so a negative startInternal result retries until a handler
        // is registered or a final state appears.
        while (true) {
            Object state = job.getState();
            if (state instanceof IncompleteState) {
                if (job.startInternal(state) >= 0) {
                    selectState.disposeHandle = JobCompletion.invokeOnCompletion(job, new OnAwaitHandler(job, selectState));
                    return Unit.INSTANCE;
                }
            } else {
                if (!(state instanceof ExceptionalCompletion)) {
                    // Exceptional completions are stored as they are; any other final state is
                    // unboxed first.
                    state = JobStates.unboxState(state);
                }
                selectState.internalResult = state;
                return Unit.INSTANCE;
            }
        }
    }
}
