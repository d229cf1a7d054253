/*
 * Runs ExecuteSQL against in-memory H2 databases. The first case covers batch updates, a labelled
 * query cut off by maxRows, and a prepared statement. The second covers a bad URL, rollback when
 * autoCommit is off, and switching to a new connection.
 */
package jin.shell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ExecuteSQLTest {
	static final String H2 = "org.h2.Driver";

	@Test
	void updatesQueriesAndPreparedStatements() throws Exception {
		ExecuteSQL sql = new ExecuteSQL(H2, "jdbc:h2:mem:jobs", "sa", "");
		assertEquals(3, sql.submitSQL(new Vector<>(List.of("CREATE TABLE T (A VARCHAR(5), B INT)",
				"INSERT INTO T VALUES ('x', 1), ('y', 2)", "INSERT INTO T VALUES ('z', 3)"))));

		sql.setLabel(true);
		sql.maxRows = 4;
		sql.submitSQL("SELECT A, B FROM T ORDER BY B");
		// With labels on, the expected array has two header rows before the data: {"5","11"} and
		// the column names. maxRows = 4 counts both of them, so only x and y appear out of three
		// rows.
		assertArrayEquals(new String[][] {{"5", "11"}, {"A", "B"}, {"x", "1"}, {"y", "2"}}, sql.dataArray);

		sql.setLabel(false);
		// setPreparedStatement hands back an object that binds parameter 1 to "z". The no-argument
		// submitSQL() then runs that prepared statement.
		sql.setPreparedStatement("SELECT B FROM T WHERE A = ?").setString(1, "z");
		sql.submitSQL();
		assertArrayEquals(new String[][] {{"3"}}, sql.dataArray);
	}

	@Test
	void failuresRollBackAndReconnect() throws Exception {
		// An unusable URL does not throw from the constructor; it leaves errorMessage set.
		assertNotNull(new ExecuteSQL(H2, "jdbc:nowhere:db", "sa", "").errorMessage);

		ExecuteSQL sql = new ExecuteSQL(H2, "jdbc:h2:mem:failures", "sa", "");
		sql.submitSQL("CREATE TABLE T (A INT)");
		sql.autoCommit = false;
		// With autoCommit off, the failing second insert also undoes the first, so the count below
		// is 0. errorMessage starts with the failing statement and a newline.
		sql.submitSQL(new Vector<>(List.of("INSERT INTO T VALUES (1)", "INSERT INTO MISSING VALUES (1)")));
		assertTrue(sql.errorMessage.startsWith("INSERT INTO MISSING VALUES (1)\n"), sql.errorMessage);
		sql.submitSQL("SELECT COUNT(*) FROM T");
		assertEquals("0", sql.dataArray[0][0]);
		sql.setPreparedStatement("INSERT INTO T VALUES (2)");
		sql.setPreparedStatement("INSERT INTO MISSING VALUES (2)");
		// With both statements prepared, submitSQL() returns 0 and errorMessage names the second
		// one.
		assertEquals(0, sql.submitSQL());
		assertTrue(sql.errorMessage.startsWith("INSERT INTO MISSING VALUES (2)\n"), sql.errorMessage);

		Connection old = sql.getConnection();
		// Opening a new connection closes the one held before.
		sql.newConnection(H2, "jdbc:h2:mem:other", "sa", "pw", true);
		assertTrue(old.isClosed());
		sql.submitSQL("SELECT 7");
		assertEquals("7", sql.dataArray[0][0]);
		assertEquals("Disconnected", sql.closeConnection(sql.getConnection()));
	}
}
