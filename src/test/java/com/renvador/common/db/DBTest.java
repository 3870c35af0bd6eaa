/*
 * Runs the database layer against a live database. The BeforeClass step must start the c3p0 pool
 * first, because its own cleanup deletes already go through it. That cleanup removes the rows
 * these tests insert, so a rerun starts from the same state. DBStmt is always used as connect,
 * prepare, bind, exec, close, with the row count read after close.
 */
package com.renvador.common.db;

import static org.junit.Assert.*;

import com.renvador.common.db.c3p0.C3P0Pool;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DBConfig, C3P0Pool, DBConnect, DBService and DBStmt against the machine's PostgreSQL through
 * conf/db.xml and the stand-in driver; conf/schema.sql must be loaded. Rows of gcode DBTEST_STMT
 * and DBTEST_SERVICE, svr_type 9005 and key dbtest-proc are this class's own.
 */
public class DBTest {
	/**
	 * A single shared service bound to the GDCP datasource, used by the setup and by all tests.
	 */
	static final DBService db = DBService.getServiceOfGDCP();

	@BeforeClass
	public static void pool() throws Exception {
		C3P0Pool.getInstance().init();
		db.executeUpdate("DELETE FROM tcpst_params WHERE gcode IN (?, ?)", "DBTEST_STMT", "DBTEST_SERVICE");
		db.executeUpdate("DELETE FROM tcpp_rt_traveldata WHERE data_key = ?", "dbtest-proc");
		db.executeUpdate("DELETE FROM tcps_comm_mmlcmd WHERE svr_type = ?", 9005);
	}

	@Test
	public void configAndPool() throws Exception {
		// a thread that finds the config published while another is loading it sees it loaded
		Field instance = DBConfig.class.getDeclaredField("instance_");
		instance.setAccessible(true);
		// Clearing the private singleton field through reflection forces a fresh load, so a second
		// thread can race the loader.
		instance.set(null, null);
		Thread loader = new Thread(DBConfig::getInstance);
		loader.start();
		// Spins until the loader thread publishes the instance or finishes. The main thread's
		// getInstance below must then see a fully loaded config, not a half-filled one.
		while (instance.get(null) == null && loader.isAlive()) {
		}
		assertNotNull(DBConfig.getInstance().getConfig("GDCP"));
		loader.join();

		DBInfo info = DBConfig.getInstance().getConfig("GDCP");
		assertEquals("stubs.oracle.OracleOnPostgresDriver", info.getDriver());
		assertEquals("postgres", info.getUserid());
		try (Connection conn = DBConnect.getConectionC3P0("GDCP")) {
			assertTrue(conn.isValid(2));
		}
	}

	@Test
	public void serviceUpdateAndQueries() throws Exception {
		// A single multi-row insert reports the total affected count, 2.
		assertEquals(2, db.executeUpdate("INSERT INTO tcpst_params (gcode, mcode, mname) VALUES (?, ?, ?), (?, ?, ?)",
				"DBTEST_SERVICE", "A", "甲", "DBTEST_SERVICE", "B", "乙"));
		List<Map<String, Object>> rows = db.query(
				"SELECT mcode, mname FROM tcpst_params WHERE gcode = ? ORDER BY mcode", "DBTEST_SERVICE");
		assertEquals(2, rows.size());
		assertEquals("乙", rows.get(1).get("mname"));
		// The callback overload hands the open ResultSet to the lambda and returns whatever the
		// lambda builds, here the concatenated codes "A" + "B" = "AB".
		Object names = db.query("SELECT mcode FROM tcpst_params WHERE gcode = ? ORDER BY mcode", rs -> {
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				sb.append(rs.getString(1));
			}
			return sb.toString();
		}, "DBTEST_SERVICE");
		assertEquals("AB", names);
	}

	@Test
	public void stmtInsertUpdateQuery() throws Exception {
		// bindParam positions are 1-based. getRowcnt still holds the affected count after close.
		DBStmt ins = new DBStmt(ExeType.TYPE_INSERT);
		ins.connect("GDCP");
		ins.prepareSql("INSERT INTO tcpst_params (gcode, mcode, memo) VALUES (?, ?, ?)");
		ins.bindParam(1, "DBTEST_STMT");
		ins.bindParam(2, "STMT");
		ins.bindParam(3, "new");
		ins.exec();
		ins.close();
		assertEquals(1, ins.getRowcnt());

		DBStmt upd = new DBStmt(ExeType.TYPE_UPDATE);
		upd.connect("GDCP");
		upd.prepareSql("UPDATE tcpst_params SET memo = ? WHERE gcode = ? AND mcode = ?");
		upd.bindParam(1, "changed");
		upd.bindParam(2, "DBTEST_STMT");
		upd.bindParam(3, "STMT");
		upd.exec();
		upd.close();
		assertEquals(1, upd.getRowcnt());

		DBStmt q = new DBStmt(ExeType.TYPE_QUERY);
		q.connect("GDCP");
		q.prepareSql("SELECT memo FROM tcpst_params WHERE gcode = ? AND mcode = ?");
		q.bindParam(1, "DBTEST_STMT");
		q.bindParam(2, "STMT");
		// For a query type, exec returns the ResultSet, which is read before close.
		ResultSet rs = q.exec();
		assertTrue(rs.next());
		assertEquals("changed", rs.getString("memo"));
		assertFalse(rs.next());
		q.close();
	}

	/** The cursor in out parameter 1 comes back through the stand-in, and a procedure's writes are kept. */
	@Test
	public void procedures() throws Exception {
		db.executeUpdate("INSERT INTO tcps_comm_mmlcmd (cmd_id, svr_type, cmd_body, cmd_name, handler_class, handle_func)"
				+ " VALUES (900501, 9005, 'SHOW DBTEST', '显示', 'x.DbTestHandler', 'show')");
		DBStmt q = new DBStmt(ExeType.TYPE_PROC_QUERY);
		q.connect("GDCP");
		// A single INTEGER input, bound at position 1 below with the svr_type value of the
		// inserted row.
		q.prepareProcedure("pcps_comm_mmlcmd_s", ProcParamType.INTEGER);
		q.bindParam(1, 9005);
		ResultSet rs = q.exec();
		assertTrue(rs.next());
		assertEquals(900501, rs.getInt("cmd_id"));
		assertEquals("x.DbTestHandler", rs.getString("handler_class"));
		assertFalse(rs.next());
		q.close();

		DBStmt cud = new DBStmt(ExeType.TYPE_PROC_CUD);
		cud.connect("GDCP");
		// Five inputs in order. The read-back below finds "data7" in file_name and 40 in
		// data_offset, which shows the third and fourth bindings land in those columns.
		cud.prepareProcedure("pcpp_rt_traveldata_i", ProcParamType.STRNIG, ProcParamType.INTEGER,
				ProcParamType.STRNIG, ProcParamType.INTEGER, ProcParamType.INTEGER);
		cud.bindParam(1, "dbtest-proc");
		cud.bindParam(2, 7);
		cud.bindParam(3, "data7");
		cud.bindParam(4, 40);
		cud.bindParam(5, 20);
		cud.exec();
		cud.close();
		assertEquals(1, cud.getRowcnt());
		List<Map<String, Object>> rows = db.query(
				"SELECT sn, file_name, data_offset, data_len FROM tcpp_rt_traveldata WHERE data_key = ?", "dbtest-proc");
		assertEquals(1, rows.size());
		assertEquals("data7", rows.get(0).get("file_name"));
		assertEquals(40, rows.get(0).get("data_offset"));
	}

	@Test
	public void refusals() throws Exception {
		assertNull(DBConfig.getInstance().getConfig("NO_SUCH_DB"));
		try {
			new DBStmt(ExeType.TYPE_QUERY).connect("NO_SUCH_DB");
			fail("unknown datasource");
		} catch (SQLException expected) {
		}

		// Only one of two placeholders is bound. exec returns null instead of throwing, the row
		// count stays -1, and no partial row is written.
		DBStmt ins = new DBStmt(ExeType.TYPE_INSERT);
		ins.connect("GDCP");
		ins.prepareSql("INSERT INTO tcpst_params (gcode, mcode) VALUES (?, ?)");
		ins.bindParam(1, "DBTEST_STMT");
		assertNull(ins.exec());
		ins.close();
		assertEquals(-1, ins.getRowcnt());
		assertTrue(db.query("SELECT 1 FROM tcpst_params WHERE gcode = ? AND mcode IS NULL", "DBTEST_STMT").isEmpty());

		// Both null and whitespace-only SQL are refused with a RuntimeException carrying the same
		// message, before any statement runs.
		for (String sql : new String[] { null, " " }) {
			try {
				db.executeUpdate(sql);
				fail("blank sql");
			} catch (RuntimeException expected) {
				assertEquals("执行的sql不能为空", expected.getMessage());
			}
		}
	}
}
