/**
 * Exports both shell packages and requires the compiler, logging, HTTP server, SQL and Oracle JDBC
 * modules.
 */
module jin.it {
	requires java.base;
	requires java.compiler;
	requires java.logging;
	requires jdk.httpserver;
	requires java.sql;
	requires com.oracle.database.jdbc;
	exports jin.shell;
	exports jin.shell.factory;
}
