package jin.shell;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.OraclePreparedStatement;

/**
* Used to submit SQL to an Oracle Database.
* Can submit a String or Vector with Statements when using submitSQL();
* If multiple statements are submitted together, each statement must be its element in the vector.
* Need to pass a correct Driver, URL, UID and PWD to run call in the constructor.
* Returns int variable once transaction is completed.
* <b>int n = submitSQL(command);</b>
* Statement statement = getStatement(); statement.executeQuery();
* Example 1 : 
* String command = "UPDATE TEST SET C1 = 200 WHERE C2 = 'A'";<br>
* int n = E.submitSQL(command);  //Runs the command<br>
* Example 2 :
* Statement s = E.getStatement();<br>
* String sql = "SELECT * FROM TEST";
* ResultSet found = s.executeQuery(sql);
*/
public class ExecuteSQL {
	/**
	 * Applied to the connection on every submitSQL call; when false, a failed statement triggers a
	 * ROLLBACK.
	 */
	public boolean autoCommit = true;
	/**
	 * Upper bound on rows kept in dataArray, label rows included; a value below 1 is raised to 1.
	 */
	public int maxRows = 1000;
	public int currentRows = 0;
	public String [][] dataArray;

	public String errorMessage = null;
	public boolean autoClose = false;

	private String [][] trimArray;
	private ResultSet rset = null;
	private Statement currentStatement = null;
	private Connection conn = null;

	private Statement stmt = null;
	private int whichStatement = 0;

	private String driver = null;
	private String url = null;
	private String host = null;
	private String sid = null;
	private String uid = "";
	private String pwd = "";
	private Vector v = new Vector();
	
	private boolean label = false;

	private int batch = 50;
	private PreparedStatement ps = null;
	private String psql = null;
	private boolean isPrepared = false;
	
	private boolean useArray = true;
	
	private int numberOfCols = 0;
	
	/**
	* Creates Dummy ExecuteSQL Object for inheritance like extending.
	* No Connection will be done. Must be setup manually. 
	* Use ExecuteSQL.setDatabase(connection, statement);
	*/
	public ExecuteSQL(){
		// All fields are null here, so makeConnection returns straight away and no connection is
		// made.
		makeConnection();
	}

	/**
	* Creates a SQL Object to a DB
	* @param driver String to Connection.
	* @param url String to Connection.
	* @param uid String to Connection.
	* @param pwd String to Connection.
	*/
	public ExecuteSQL(String driver, String url, String uid, 
		String pwd){
		if (driver != null && !driver.equals("")) 
			this.driver = driver;
		if (url != null && !url.equals("")) 
			this.url = url;
		if (uid != null && !uid.equals("")) 
			this.uid = uid;
		if (pwd != null && !pwd.equals("")) 
			this.pwd = pwd;

		makeConnection();
	}//end constructor.

	/**
	* Makes the actual connection.<br>
	*/
	public void makeConnection() {
		try {	
			// Without a url, nothing is connected; conn and stmt stay null and later calls throw
			// NullPointerException.
			if (url == null || uid == null || pwd == null) return;

			// A named driver class is loaded reflectively; otherwise the Oracle driver is
			// registered.
			if (driver != null)
				DriverManager.registerDriver((Driver)Class.forName(driver).newInstance());
			else
				DriverManager.registerDriver(new OracleDriver());

			conn = DriverManager.getConnection(url, uid, pwd);

			stmt = conn.createStatement();
			currentStatement = stmt;
		} catch (ClassNotFoundException e) { //Found in Class.forName.
			System.err.println("Error setting up database connection: " + e.toString());
			// Errors are not thrown; the caller must check errorMessage after construction.
			errorMessage = driver + url + uid + "\n" + e.toString();
		} catch (InstantiationException e) { //Found in Class.forName.
			System.err.println("Error setting up database connection: " + e.toString());
			errorMessage = driver + url + uid + "\n" + e.toString();
		} catch (IllegalAccessException e) { //Found in Class.forName.
			System.err.println("Error setting up database connection: " + e.toString());
			errorMessage = driver + url + uid + "\n" + e.toString();
		} catch (SQLException e) { //Found in DriverManager.
			System.err.println("Error setting up database connection: " + e.toString());
			errorMessage = driver + url + uid + "\n" + e.toString();
		}
	}//End connection
	
	/**
	 * Prepares a statement that submitSQL() will run. The statement prepared before is closed, so
	 * when this one fails, submitSQL() reports the failure instead of running the old one.
	 */
	public PreparedStatement setPreparedStatement(String psql) {
		this.psql = psql;
		try {
			if (ps != null) ps.close();
			ps = conn.prepareStatement(psql);
		} catch (SQLException e) {
			errorMessage = psql + "\n" + e.toString();
		}
		
		return ps;
	}//end setPreparedStatement
	
	/**
	 * Submits the prepared SQL statement to the Database with Error Handling.
	 * Returns a int with number rows updated.
	 */
	public int submitSQL() {
		int n = 0;
		errorMessage = null;
		// Makes runQuerySQL execute ps instead of stmt; cleared again once the call returns.
		isPrepared = true;
		
		try {
			conn.setAutoCommit(autoCommit);
			
			// Statements are classed as queries by their first three letters; a statement shorter
			// than three characters throws StringIndexOutOfBoundsException.
			if (psql.substring(0,3).toUpperCase().startsWith("SEL")){
				runQuerySQL(psql, maxRows, -1, label);
			} else {
				n = ps.executeUpdate();
			}
		} catch (SQLException e) {
			errorMessage = psql + "\n" + e.toString();
			try {
				if(autoCommit == false) stmt.executeUpdate("ROLLBACK");
			} catch (Exception x) { System.out.println("ROLLBACK FAILED\n" + x); }
		}
		
		isPrepared = false;
		
		return n;
	}//end Single Submit.

	/**
	 * Submit a single SQL to the DB with Error Handling. 
	 * submitSQL Statements like an SQL Session in a Transaction,
	 * single commit. submit is not so closely tied.
	 * Returns a int with number rows updated.
	 * @param q is String, one SQL statement.
	 */
	public int submitSQL(String q) {
		// Reuses the shared vector v, so this is not safe to call from several threads at once.
		whichStatement = 0;
		v.removeAllElements();
		v.addElement(q);
		int n = submitSQL(v);
		v.removeAllElements();

		return n;
	}//End Single Submit.
	
	/**
	 * Submit a series of SQL Statements to the DB with Error Handling. 
	 * submit Statements like an SQL Session in a Transaction,
	 * one connection one commit.
	 * Returns a int with number rows updated.
	 * @param v is Vector with SQL Statements.
	 */
	public int submitSQL(Vector v) {	
		int n = 0;
		errorMessage = null;

		try {
			conn.setAutoCommit(autoCommit);
			
			n = runSQLStatement(v);
		} catch (SQLException e) {
			// whichStatement points at the failing statement, so the message shows the SQL that
			// raised the error.
			errorMessage = v.elementAt(whichStatement) + "\n" + e.toString();

			try {
				if(autoCommit == false) stmt.executeUpdate("ROLLBACK");
			} catch (Exception x) { System.out.println("ROLLBACK FAILED\n" + x); }
		}

		return n;
	}//End Multi-Submit.

	int runSQLStatement(Vector v) throws SQLException {
		int n = 0;
		currentRows = 0;

		// The loop runs one step past the end; that step runs nothing, and whichStatement ends
		// equal to v.size().
		for(int i = 0; i <= v.size(); ++i) {
			whichStatement = i;

			if (i == v.size()) {
				// past the last statement: nothing left to run
			} else if (String.valueOf(v.elementAt(i)).substring(0,3).toUpperCase().startsWith("SEL")) {
				// Each query replaces dataArray and rset, so only the last query's results remain;
				// update counts are summed.
				runQuerySQL(String.valueOf(v.elementAt(i)), maxRows, -1, label);
			} else	n += stmt.executeUpdate(String.valueOf(v.elementAt(i)));
		}

		return n;
	}//End multiple Statements

	void runQuerySQL(String q, int maxRows, int numberOfCols, boolean label) throws SQLException {
		ResultSetMetaData rsmd = null;
		if (isPrepared){
			rset = ps.executeQuery();
		} else {
			rset = stmt.executeQuery(q);	
		}

		if (maxRows < 1) maxRows = 1;

		if (numberOfCols < 1) {
			rsmd = rset.getMetaData();
			numberOfCols = rsmd.getColumnCount();
			this.numberOfCols = numberOfCols;//store
		} 

		// Storage is allocated for maxRows rows whatever the result size; with labels, rows 0 and
		// 1 hold display sizes and column labels.
		trimArray = new String[maxRows][numberOfCols];
		
		int n = 0;

		if (label) {
			if (rsmd == null)
				rsmd = rset.getMetaData();

			int x = 0;
			for (int i = 1; i <= numberOfCols; i++) {
				trimArray[0][x++] = Integer.toString(rsmd.getColumnDisplaySize(i));
			}
			
			x = 0;
			
			for (int i = 1; i <= numberOfCols; i++) {
				trimArray[1][x++] = rsmd.getColumnLabel(i);
			}
			
			// Data rows start at index 2 after the two label rows and count toward maxRows.
			n = 2;
		}
		
		// Rows beyond maxRows are still read but not stored; n keeps counting and is capped below.
		while (useArray && rset.next()) {
			int x = 0;
			for (int i = 1; i <= numberOfCols; i++) {
				if (n < maxRows) trimArray[n][x++] = rset.getString(i);
			}n++;
		}
		
		if (n > maxRows) n = maxRows;
		currentRows = n;
		// With autoClose off the ResultSet stays open for getResultSet.
		if (autoClose && useArray) {rset.close(); rset = null;}

		dataArray = new String[currentRows][numberOfCols];
		// Copies row references only, so dataArray shares row arrays with trimArray.
		System.arraycopy(trimArray, 0, dataArray,0, n);
		trimArray = null;
	}

	public void useArray(boolean b){
		useArray = b;
	}//end use Array.
	
	/**
	 * Returns the ResultSet after a Select.<br>
	 * ResultSet.next() is not called. No data is set to a dataArray;<br>
	 * You must manually get the data and display.
	 */
	public ResultSet getResultSet(){
		return rset;
	}//end getResultSet;
	
	/**
	* Returns the actual database connection.
	*/
	public Connection getConnection(){
		return conn;
	}

	/**
	* Returns the Default Statement.
	*/
	public Statement getStatement(){
		return stmt;
	}
	
	/**
	 * Returns Prepared Statement Object.
	 */
	public PreparedStatement getPreparedSatement(){
		return ps;
	}
	
	/**
	 * Manually send the Batch, not an interval parameter
	 * evaluation.
	 */
	public int sendBatch(){
		try {
			// Needs ps to be an Oracle prepared statement; any other type throws
			// ClassCastException.
			return ((OraclePreparedStatement)ps).sendBatch();
		} catch (SQLException s) {
			errorMessage = "setDefaultExecuteBatch: " + s.toString();
		}
		
		return 0;
	}
	
	/**
	* Defines a default update interval 
	* for the application (using database standard-based
	* update batching).
	* @param b - execute batch interval.
	*/
	public void setBatch(int b){
		batch = b;
		try {
			((OracleConnection)conn).setDefaultExecuteBatch(batch);
		} catch (SQLException e) {
			errorMessage = "setDefaultExecuteBatch: " + e.toString();
		}
	}

	/**
	* Sets the Labels For a Select. No Labels is default.
	* @param b is true (use labels), false (no use labels).
	*/
	public void setLabel(boolean b){
		label = b;
	}

	/**
	*  Extends ExecuteSQL to make a new conn and stmt for the object
	* @param x Connection that will replace Connection that was created in constructor.
	* @param s Statement that will replace Statement that was created in constructor.
	*/
	public void setDatabase(Connection x, Statement s){
		conn = x;
		stmt = s;
	}

	/**
	 * Returns number of rows Retrieved in a Query.
	 */
	public int getNumberOfRows(){
		return currentRows;
	}

	/**
	 * Returns number of Columns Retrieved in a Query.
	 */
	public int getNumberOfCols(){
		return numberOfCols;
	}
	
	/**
	 * Close a connection to a DB. New Connection can be obtained with another object. 
	 */
	public String closeConnection(Connection x){
		String message = null;

		try {
			x.close();
			message = "Disconnected";
		} catch (Exception e) { message = e.toString(); System.out.println(e.toString());}

		return message;
	}//end Close;
	
	public Connection newConnection(String driver, String url, String uid, String pwd, boolean reConnect){

		// Without reConnect, a connection is opened from the stored settings and the old conn is
		// replaced without being closed.
		if (reConnect){
			// Clears driver, url, uid and pwd, so empty arguments leave them null and
			// makeConnection then does not connect.
			closeConnect();

			if (driver != null && !driver.equals(""))
				this.driver = driver;
			if (url != null && !url.equals("")) 
				this.url = url;
			if (uid != null && !uid.equals("")) 
				this.uid = uid;
			if (pwd != null && !pwd.equals("")) 
				this.pwd = pwd;
		}

		makeConnection();

		return conn;
	}
	
	public void closeConnect(){
		try {
			if (conn != null){
				conn.close();
			}

			conn = null;
			driver = null;
			url = null;
			uid = null;
			pwd = null;
		} catch (Exception e) {}
	}

	/**
	 * Wraps the value in single quotes for SQL text; quotes inside the value are not escaped, and
	 * null is returned as null.
	 */
	public String toString(String s) {
		if (s == null) return s;
		return "'" + s + "'";
	}//end toString.
	

}//end ExecuteSQL.
