/*
 * Single-method interface whose implementations supply a ResultPayload through getResult.
 */
package unnamed;

public interface ResultSource {
	public ResultPayload getResult();

}
