/*
 * Reads parameter rows from the TCPST_PARAMS table through the DBStmt wrapper on the "GDCP"
 * connection and maps each row to a SysParam, filtering by group code alone or by group and member
 * code together. Both query methods follow the same order of calls: create a query statement,
 * connect, prepare the SQL, bind, execute, then walk the result set, with the statement closed in
 * finally. A blank argument returns an empty list at once without touching the database, while any
 * failure is logged and rethrown as an unchecked exception.
 */
package com.renvador.common.util.param;

import com.renvador.common.db.DBStmt;
import com.renvador.common.db.ExeType;
import com.renvador.common.db.c3p0.C3P0Pool;
import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;

import java.beans.PropertyVetoException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParamUtil {
	// 日志
	private static final SimpleLogger logger = new SimpleLogger(
			ParamUtil.class);

	/**
	 * Throwing here blocks instantiation even through reflection, so the class is used only
	 * through its static methods.
	 */
	private ParamUtil() {
		throw new RuntimeException("oh,you can't do this.");
	}

	/**
	 * 
	 * @param gcode
	 *            分组标识
	 * @return
	 */
	public static List<SysParam> queryParam(String gcode) {
		// A null or blank group code returns Collections.emptyList(), which is immutable, unlike
		// the ArrayList returned after a real query, so callers must not add to the result.
		if (StringUtil.isNullOrBlank(gcode)) {
			return Collections.emptyList();
		}

		String sql = "SELECT t.recid,t.gcode,t.mcode,t.mname,t.otherdata,t.memo from TCPST_PARAMS t WHERE t.gcode = ? ";
		DBStmt stmt = null;
		List<SysParam> paramList = new ArrayList<SysParam>();
		try {
			stmt = new DBStmt(ExeType.TYPE_QUERY);
			stmt.connect("GDCP");
			stmt.prepareSql(sql);
			// Index 1 binds the single placeholder in the WHERE clause.
			stmt.bindParam(1, gcode);
			stmt.exec();
			ResultSet rs = stmt.getResultSet();
			// Each row becomes one SysParam; when no rows match, the result is an empty but
			// mutable list.
			while (rs.next()) {
				SysParam param = new SysParam();
				param.setRecid(rs.getLong("recid"));
				param.setGcode(rs.getString("gcode"));
				param.setMcode(rs.getString("mcode"));
				param.setMname(rs.getString("mname"));
				param.setOtherdata(rs.getString("otherdata"));
				param.setMemo(rs.getString("memo"));
				paramList.add(param);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.logError("查询gcode为[{}]失败[{}]", gcode, e);
			// No partial list escapes on failure; callers see the cause wrapped in an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		} finally {
			stmt.close();
		}
		return paramList;
	}

	/**
	 * 
	 * @param gcode
	 *            分组标识
	 * @param mcode
	 *            标识
	 * @return
	 */

	public static List<SysParam> queryParam(String gcode, String mcode) {
		// Both codes are required, and if either is blank the database is not queried.
		if (StringUtil.isNullOrBlank(gcode) || StringUtil.isNullOrBlank(mcode)) {
			return Collections.emptyList();
		}
		String sql = "SELECT t.recid,t.gcode,t.mcode,t.mname,t.otherdata,t.memo from TCPST_PARAMS t WHERE t.gcode = ? AND t.mcode = ? ";
		DBStmt stmt = null;
		List<SysParam> paramList = new ArrayList<SysParam>();
		try {
			stmt = new DBStmt(ExeType.TYPE_QUERY);
			stmt.connect("GDCP");
			stmt.prepareSql(sql);
			stmt.bindParam(1, gcode);
			// Bind order is gcode and then mcode, matching the order of the placeholders in the
			// SQL.
			stmt.bindParam(2, mcode);
			stmt.exec();
			ResultSet rs = stmt.getResultSet();
			while (rs.next()) {
				SysParam param = new SysParam();
				param.setRecid(rs.getLong("recid"));
				param.setGcode(rs.getString("gcode"));
				param.setMcode(rs.getString("mcode"));
				param.setMname(rs.getString("mname"));
				param.setOtherdata(rs.getString("otherdata"));
				param.setMemo(rs.getString("memo"));
				paramList.add(param);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.logError("查询gcode为[{}],mcode[{}]失败[{}]", gcode, mcode, e);
			throw new RuntimeException(e);
		} finally {
			stmt.close();
		}
		return paramList;
	}

	public static void main(String[] args) throws PropertyVetoException {
		// The C3P0 pool is initialised before the query runs; each row matching group
		// CRON_DELETE_DATA_TIME and member MONGO is then printed.
		C3P0Pool.getInstance().init();
		List<SysParam> paramList = queryParam("CRON_DELETE_DATA_TIME", "MONGO");
		for (SysParam param : paramList) {
			System.out.println(param);
		}
	}
}
