/*
 * STAND-IN for the Oracle server, which cannot be had here (see README, "Database").
 * A JDBC driver, named in conf/db.xml, that hands everything on to PostgreSQL's driver as it is,
 * except one thing: an out parameter registered as OracleTypes.CURSOR (what SPParamHandler does for
 * out parameter 1 of a procedure) is registered as PostgreSQL's refcursor (Types.REF_CURSOR), and the
 * statement then runs in a transaction that ends (commits) when the statement is closed, so that
 * getObject(1) can still read the cursor and the procedure's writes are kept.
 * URL: jdbc:oracle-on-postgresql://host:port/db stands for jdbc:postgresql://host:port/db.
 * Oracle collection arrays (oracle.sql.ARRAY) need a real Oracle connection and are not stood in.
 */
package stubs.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.OracleTypes;

public class OracleOnPostgresDriver implements Driver {
	static final String PREFIX = "jdbc:oracle-on-postgresql:";

	static {
		try {
			DriverManager.registerDriver(new OracleOnPostgresDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final Driver pg;

	public OracleOnPostgresDriver() {
		try {
			pg = (Driver) Class.forName("org.postgresql.Driver").getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("PostgreSQL JDBC driver not on the class path", e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection conn = pg.connect("jdbc:postgresql:" + url.substring(PREFIX.length()), info);
		return proxy(Connection.class, (p, m, a) -> {
			Object r = invoke(conn, m, a);
			return m.getName().equals("prepareCall") ? callable(conn, (CallableStatement) r) : r;
		});
	}

	/** The statement's own transaction starts when a cursor is registered and ends at close. */
	private static CallableStatement callable(Connection conn, CallableStatement cs) {
		boolean[] ownTx = { false };
		return proxy(CallableStatement.class, (p, m, a) -> {
			String name = m.getName();
			if (name.equals("registerOutParameter") && a[1] instanceof Integer
					&& (Integer) a[1] == OracleTypes.CURSOR) {
				a[1] = Types.REF_CURSOR;
				if (conn.getAutoCommit()) {
					conn.setAutoCommit(false);
					ownTx[0] = true;
				}
			} else if (name.equals("close") && ownTx[0]) {
				ownTx[0] = false;
				try {
					cs.close();
				} finally {
					conn.setAutoCommit(true); // commits the statement's transaction
				}
				return null;
			}
			return invoke(cs, m, a);
		});
	}

	private static <T> T proxy(Class<T> type, InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(OracleOnPostgresDriver.class.getClassLoader(),
				new Class<?>[] { type }, h));
	}

	private static Object invoke(Object target, Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return pg.getPropertyInfo("jdbc:postgresql:" + url.substring(PREFIX.length()), info);
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
