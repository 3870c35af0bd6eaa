/*
 * Runs parameterised SQL against one configured database through pooled connections. Each call
 * borrows a connection and releases it before returning. Updates return the affected row count;
 * queries either copy every row into a list of maps or pass the live ResultSet to a callback. On
 * failure a call logs and rethrows the original exception. The close helpers run in finally blocks
 * and swallow their own SQLException, so every resource still gets its close attempt.
 */
package com.renvador.common.db;

import com.renvador.common.db.c3p0.C3P0Pool;
import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;
import com.renvador.common.util.DateUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBService {
	private SimpleLogger logger = new SimpleLogger(getClass());

	/**
	 * Passed to the pool on every call and fixed per instance, so one DBService always targets one
	 * database.
	 */
	private final String dbName;

	private DBService(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * Each call returns a new instance bound to the GDCP database name.
	 */
	public static DBService getServiceOfGDCP() {
		return new DBService("GDCP");
	}

	/**
	 * 执行数据库更新操作。
	 * 
	 * @param sql
	 *            更新数据库的SQL
	 * @param params
	 *            sql参数
	 * @return 更新数据库记录数量。
	 */
	public int executeUpdate(String sql, Object... params) throws Exception {
		StringUtil.checkIsNullOrBlank(dbName, "执行的dbName不能为空");
		StringUtil.checkIsNullOrBlank(sql, "执行的sql不能为空");

		Date start = new Date();

		Connection conn = null;
		PreparedStatement ps = null;
		int updateAmount = 0;
		try {
			conn = DBConnect.getConectionC3P0(dbName);

			ps = conn.prepareStatement(sql);
			// Parameters bind to placeholders from index 1, in the order given.
			if (params != null && params.length > 0) {
				int index = 1;
				for (Object param : params) {
					ps.setObject(index++, param);
				}
			}
			updateAmount = ps.executeUpdate();
			Date end = new Date();
			// Elapsed time is wall-clock milliseconds from just before the connection was
			// borrowed, so it includes any pool wait.
			logger.logInfo(
					"执行更新操作成功：dbName[{}],sql[{}]，params[{}],DML Amount[{}]条记录,耗时[{}]毫秒",
					dbName, sql, params, updateAmount,
					end.getTime() - start.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			logger.logError(e);
			logger.logError("执行更新操作失败：dbName[{}],sql[{}]，params[{}]", dbName, sql,
					params);
			throw e;
		} finally {
			// The statement is closed before its connection; closing a pooled connection hands it
			// back to the pool.
			close(ps);
			close(conn);
		}

		return updateAmount;
	}

	public List<Map<String, Object>> query(String sql, Object... args)
			throws Exception {
		// check
		StringUtil.checkIsNullOrBlank(dbName, "执行的dbName不能为空");
		StringUtil.checkIsNullOrBlank(sql, "执行的sql不能为空");

		Date start = new Date();

		// Stays empty, never null, when no rows match.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		PreparedStatement pst = null;
		ResultSet rs = null;
		ResultSetMetaData rmd = null;
		int count = 1;

		Connection conn = null;
		try {
			conn = DBConnect.getConectionC3P0(dbName);
			pst = conn.prepareStatement(sql);
			if (args != null && args.length != 0) {
				int i = 1;
				for (Object arg : args) {
					pst.setObject(i++, arg);
				}
			}
			rs = pst.executeQuery();
			// Metadata comes from the prepared statement. Each row map is keyed by column label,
			// so SELECT x AS y gives the key y, and two columns sharing a label collapse into one
			// entry.
			rmd = pst.getMetaData();
			count = rmd.getColumnCount();
			while (rs.next()) {
				Map<String, Object> map = new HashMap<String, Object>();// 一条记录
				for (int i = 1; i <= count; i++) {
					// JDBC returns the first column with that label, and the value's type is
					// whatever the driver maps the SQL type to.
					map.put(rmd.getColumnLabel(i),
							rs.getObject(rmd.getColumnLabel(i)));
				}
				list.add(map);
			}
			Date end = new Date();
			logger.logInfo(
					"执行查询操作成功：dbName[{}],sql[{}]，params[{}],查询出[{}]条记录,耗时[{}]毫秒",
					dbName, sql, args, list.size(),
					end.getTime() - start.getTime());
			// Returning inside try still runs finally, so the result set, statement and connection
			// are closed before the caller gets the list.
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			logger.logError(e);
			logger.logError("执行查询操作失败：dbName[{}],sql[{}]，params[{}]", dbName, sql,
					args);
			throw e;
		} finally {
			close(rs, pst, conn);
		}

	}

	/**
	 * The callback must read everything it needs inside execute, because the ResultSet is closed
	 * when this method returns; the callback's return value is passed straight through.
	 */
	public Object query(String sql, ResultSetCallBack callback, Object... args)
			throws Exception {
		// check
		StringUtil.checkIsNullOrBlank(dbName, "执行的dbName不能为空");
		StringUtil.checkIsNullOrBlank(sql, "执行的sql不能为空");
		// Checked before a connection is borrowed, so a missing callback costs no database work.
		if (callback == null) {
			throw new RuntimeException("ResultSetCallBack的回调不能为空");
		}

		Date start = new Date();

		PreparedStatement pst = null;
		ResultSet rs = null;
		Connection conn = null;
		Object queryData = null;
		try {
			conn = DBConnect.getConectionC3P0(dbName);
			pst = conn.prepareStatement(sql);
			if (args != null && args.length != 0) {
				int i = 1;
				for (Object arg : args) {
					pst.setObject(i++, arg);
				}
			}
			rs = pst.executeQuery();

			// Exceptions from the callback take the same log-and-rethrow path as SQL errors.
			queryData = callback.execute(rs);

			Date end = new Date();
			logger.logInfo("执行查询操作成功：dbName[{}],sql[{}]，params[{}],耗时[{}]毫秒",
					dbName, sql, args, end.getTime() - start.getTime());

		} catch (Exception e) {
			logger.logError(e);
			logger.logError("执行查询操作失败：dbName[{}],sql[{}]，params[{}]", dbName, sql,
					args);
			throw e;
		} finally {
			close(rs, pst, conn);
		}
		return queryData;
	}

	/**
	 * Closes in reverse order of opening: result set, statement, then connection.
	 */
	private void close(ResultSet rs, PreparedStatement ps, Connection conn) {
		close(rs);
		close(ps);
		close(conn);
	}

	/**
	 * Accepts null so it can run in finally even when opening failed midway; a close failure is
	 * logged, not rethrown, so the remaining closes still run.
	 */
	private void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
				logger.logError(e);
				logger.logError("关闭ResultSet失败[{}]", e);
			}
		}
	}

	private void close(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
				logger.logError(e);
				logger.logError("关闭PreparedStatement失败[{}]", e);
			}
		}
	}

	private void close(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
				logger.logError(e);
				logger.logError("关闭Connection失败[{}]", e);
			}
		}
	}

	/**
	 * Manual check that runs sample queries against the GDCP database and prints the rows to
	 * standard output.
	 */
	public static void main(String[] args) throws Exception {
		// Sets up the C3P0 pool before the first query borrows a connection from it.
		C3P0Pool.getInstance().init();

		// Two placeholders, bound below to the record ids 28992 and 29014.
		String callBackResultSetSql = "SELECT t.* FROM tcpst_dev_softver_update t where t.recid in (?,?) ";
		DBService.getServiceOfGDCP().query(callBackResultSetSql,
				new ResultSetCallBack() {
					@Override
					public Object execute(ResultSet rs) throws Exception {
						if (rs == null) {
							return null;
						}
						while (rs.next()) {
							long recid = rs.getLong("RECID");
							String devcode = rs.getString("DEVCODE");
							Date date = new Date(rs.getTimestamp("CREATETIME")
									.getTime());
							System.out.print(recid + "\t" + devcode + "\t"
									+ DateUtil.formatYYYYMMDDHHMMSS(date)
									+ "\t");
							System.out
									.println(rs.getDate("MODIFYDATE") == null ? "is null"
											: rs.getDate("MODIFYDATE"));
						}
						return 1;
					}
				}, 28992, 29014);

		if ("dddddddddd".length() > 1) {
			return;
		}

		// 最新的软件版本升级信息
		StringBuilder sql = new StringBuilder();
		// The inner query orders one device's records by recid descending. The outer ROWNUM = 1
		// then keeps only the newest, because ROWNUM is applied after the subquery's ordering.
		sql.append(" SELECT b.RECID,b.DEVCODE, b.VERSION, b.FTP_ADDR, b.FTP_PORT, b.USER_NAME, b.PASSWD, b.FILE_PATH, b.FILE_NAME, b.STATUS    ");
		sql.append(" FROM                                                                                                                      ");
		sql.append(" (                                                                                                                         ");
		sql.append(" select t.RECID, t.DEVCODE, t.VERSION, t.FTP_ADDR, t.FTP_PORT, t.USER_NAME, t.PASSWD, t.FILE_PATH, t.FILE_NAME, t.STATUS   ");
		sql.append(" FROM tcpst_dev_softver_update t WHERE t.devcode = ?   ORDER BY t.recid DESC                                               ");
		sql.append(" ) b                                                                                                                       ");
		sql.append(" WHERE   ROWNUM = 1                                                                                                        ");
		List<Map<String, Object>> lastData = DBService.getServiceOfGDCP()
				.query(sql.toString(), "M110");
		System.out.println(lastData.get(0));

		if ("dddddddddd".length() > 1) {
			return;
		}

		List<Map<String, Object>> dataList = DBService
				.getServiceOfGDCP()
				.query("select t.* FROM TCPSI_CARMODELCMP t where t.devcode = ? AND t.vehicletype = ? AND t.displacement = ? AND ROWNUM = 1 ORDER BY t.recid DESC",
						"M001", 2, 2.4d);

		if (dataList == null || dataList.isEmpty()) {
			System.out.println("dataList == null || dataList.isEmpty()");
			return;
		}

		System.out.println("size:" + dataList.size());
		for (Map<String, Object> map : dataList) {
			System.out.println(map);
		}

		Map<String, Object> oneMap = dataList.get(0);

		// BigDecimal
		Object result = oneMap.get("STATUS");
		System.out.println(result + "--" + result.getClass());
		BigDecimal bd = (BigDecimal) result;
		System.out.println(bd.intValue() == 0);

		// Date
		Object time = oneMap.get("OPERATETIME");
		System.out.println(time + "--" + time.getClass());
		java.sql.Date date = (java.sql.Date) time;
		Date d = new Date(date.getTime());
		System.out.println("d--" + d);

		System.out.println("-----------------------------------------BigDecimal");
		Object vehicletype = oneMap.get("VEHICLETYPE");
		System.out.println(vehicletype.getClass());

		Object displacement = oneMap.get("DISPLACEMENT");
		System.out.println(displacement.getClass());

		Object status = oneMap.get("STATUS");
		System.out.println(status.getClass());

	}
}
