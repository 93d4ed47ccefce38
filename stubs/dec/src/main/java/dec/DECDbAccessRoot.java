/*
 * Stand-in for the validation framework that loads the declaration plug-ins (package dec):
 * base of a plug-in's database access; what it records joins the document's errors.
 */
package dec;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DECDbAccessRoot {
	protected Connection _connection;
	/** Where messages are recorded; the host points it at the document's errors. */
	List<String> _errors = new ArrayList<>();

	public String connectDB(Connection connection) {
		_connection = connection;
		return null;
	}

	/** Reads out-parameter 1 (message) and 2 (level) of an executed call; null when no message. */
	protected String establishResults(CallableStatement cs, String type) throws SQLException {
		String message = cs.getString(1);
		return message == null ? null : establishResults(message, cs.getInt(2), type);
	}

	protected String establishResults(String message, int level, String type) {
		_errors.add(level + " DB " + type + ": " + message);
		return message;
	}
}
