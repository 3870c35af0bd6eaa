/*
 * Hands out database connections, either opened directly through DriverManager with settings from
 * DBConfig or taken from the C3P0 pool, and closes them.
 */
package com.renvador.common.db;

import com.renvador.common.db.c3p0.C3P0Pool;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBConnect {
	private static final Log log = LogFactory
			.getLog(DBConnect.class);

	public static Connection getConectionJDBC(String db_name) throws Exception {
		// An unknown name gives null here, so the next line throws NullPointerException.
		DBInfo db = DBConfig.getInstance().getConfig(db_name);
		Class.forName(db.getDriver());
		return DriverManager.getConnection(db.getUrl(),
				db.getUserid(), db.getPassword());
	}

	public static Connection getConectionC3P0(String db_name) throws Exception {
		return C3P0Pool.getInstance().getConnection(db_name);
	}

	public static void colseConnection(Connection conn) {
		try {
			if (conn != null)
				conn.close();
		} catch (Exception e) {
			// Close failures are only logged, so callers never get an exception from this method.
			log.error("Disconnect DB failed!");
		}
	}
}
