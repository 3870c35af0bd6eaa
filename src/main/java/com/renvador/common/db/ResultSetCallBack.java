/*
 * Callback that turns a ResultSet into any object and may throw any exception.
 */
package com.renvador.common.db;

import java.sql.ResultSet;

public interface ResultSetCallBack {
	public Object execute(ResultSet rs) throws Exception;
}
