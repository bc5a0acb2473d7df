/* STAND-IN for an internal class of a library the code copied (which one cannot be told from the code): it holds just the members ResultCallback touches: the data sent with a result code. */
package unnamed;

public class ResultData {
}
