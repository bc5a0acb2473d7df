/*
 * Callbacks for enabled state, incoming frames (which may throw RequestException), progress
 * values, results and completion.
 */
package unnamed;

public interface ResultListener {
    void onEnabled(boolean isEnabled);

    void onFrame(Request2 frame) throws RequestException;

    void onProgress(int životy, long value);

    void onFinish();

    void onResult(Frame ptsMicros, ResultInfo resultInfo);
}
