/*
 * Runs one SQL statement by preparing it and stepping it once, and closes the statement whether
 * the step succeeds or fails. throwSqlError builds an SQLException from an error code and a
 * message.
 */
package unnamed;

import android.database.SQLException;

public abstract class SqlHelper {
	public static final void executeSql(DatabaseConnection databaseConnection, String string) {
		databaseConnection.getClass();
		DatabaseStatement statement = databaseConnection.prepare(string);
		try {
			statement.step();
		} catch (Throwable e) {
			try {
				throw e;
			} finally {
				CloseableUtils.closeFinally(statement, e);
			}
		}
		CloseableUtils.closeFinally(statement, null);
	}

	public static final void throwSqlError(int i, String string) {
		throw new SQLException(EncoderChainUtils.formatCode(i, "Error code: ").concat(", message: ".concat(string)));
	}
}
