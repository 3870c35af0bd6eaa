/*
 * Binds values straight into a PreparedStatement, using the caller's index as the JDBC position
 * with no offset. The array hooks do nothing, yet ParamHandler still marks those slots filled.
 */
package com.renvador.common.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class PSParamHandler extends ParamHandler {

	/**
	 * The statement these setters write to; DBStmt executes the same statement.
	 */
	PreparedStatement ps = null;
	
	public PSParamHandler(PreparedStatement ps){
		this.ps = ps;
	}
	
	@Override
	public void doBindInt(int index, int value) throws SQLException {
		ps.setInt(index, value);
	}

	@Override
	public void doBindStr(int index, String value) throws SQLException {
		ps.setString(index, value);
	}

	@Override
	public void doBindDate(int index, Date value) throws SQLException {
		// Converted to a Timestamp so the time of day is kept along with the date; a null value
		// throws NullPointerException on getTime.
		ps.setTimestamp(index,new Timestamp(value.getTime()));
		
	}

	@Override
	public void doBindLong(int index, Long value) throws SQLException {
		ps.setLong(index, value);
	}

	@Override
	public void doBindFloat(int index, Float value) throws SQLException {
		ps.setFloat(index, value);

	}

	@Override
	public void doBindDouble(int index, Double value) throws SQLException {
		ps.setDouble(index, value);

	}

	@Override
	public void doBindArray(int index, String[] value) throws SQLException {

	}

	@Override
	public void doBindArray(int index, Date[] value) throws SQLException {

	}

	@Override
	public void doBindArray(int index, Integer[] value) throws SQLException {

	}

	@Override
	public void doBindArray(int index, Float[] value) throws SQLException {

	}

	@Override
	public void doBindArray(int index, Long[] value) throws SQLException {

	}

	@Override
	public void doBindArray(int index, Double[] value) throws SQLException {

	}

}
