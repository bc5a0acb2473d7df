/* STAND-IN for an internal class of a library the code copied (which one cannot be told from the code): it holds just the members ResultCallback touches: the session a callback is registered with, which it leaves when done. */
package unnamed;

public interface SessionRef {
    void detach(Object callback);
}
