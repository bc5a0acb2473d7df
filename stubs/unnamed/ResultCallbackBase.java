/* STAND-IN for an internal class of a library the code copied (which one cannot be told from the code): it holds just the members ResultCallback touches: a callback told a result code and its data. */
package unnamed;

public abstract class ResultCallbackBase {
    public abstract void onComplete(int code, ResultData data);
}
