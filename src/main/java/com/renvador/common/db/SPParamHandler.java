/*
 * Binds values into a CallableStatement for a stored procedure. For the two procedure kinds, the
 * constructor registers position 1 as an Oracle cursor out parameter and sets an offset of 1, so
 * caller index 1 lands on JDBC position 2. Scalar hooks call the matching setter at the shifted
 * position. Array hooks build Oracle ARRAY objects from a named collection type on the connection
 * that nativeConnection supplies. The number of input parameters, not their values, sets how many
 * slots checkParam requires.
 */
package com.renvador.common.db;

import com.renvador.common.db.c3p0.C3P0NativeConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class SPParamHandler extends ParamHandler {
	private CallableStatement callable = null;
	/**
	 * Added to every caller index; it becomes 1 once doBindOut sees a procedure kind and is
	 * otherwise 0.
	 */
	private int paramoffset = 0;
	/**
	 * Supplies the connection the array hooks build ARRAY objects on; if its constructor throws,
	 * the stack trace is printed and this field stays null.
	 */
	private C3P0NativeConnection nativeConnection;
	public  SPParamHandler(int type,CallableStatement callable,
			int... inParam) throws SQLException{
		this.callable = callable;
		// Sized from the inputs only; the out cursor is not a slot, so it never needs binding.
		this.init(inParam.length);
		this.doBindOut(type);
		try {
			nativeConnection= new C3P0NativeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Both procedure kinds register the same cursor at position 1; any other type leaves the
	 * offset at 0 and registers nothing.
	 */
	public void doBindOut(int type) throws SQLException{
			switch(type){
				case ExeType.TYPE_PROC_CUD: {
					callable .registerOutParameter (1, OracleTypes.CURSOR);
					paramoffset=1;
					break;
				}
				case ExeType.TYPE_PROC_QUERY: {
					callable .registerOutParameter (1, OracleTypes.CURSOR);
					paramoffset=1;
					break;
				}
				
				default:break;
			}
	}
	
	@Override
	public void doBindInt(int index, int value) throws SQLException {
		// With offset 1, index 2 sets JDBC position 3.
		callable.setInt(index+this.paramoffset, value);
		
	}

	@Override
	public void doBindStr(int index, String value) throws SQLException {
		callable.setString(index+this.paramoffset, value);
	}
	
	
	@Override
	public void doBindDate(int index, Date value) throws SQLException {
		
		// A null Date throws NullPointerException on getTime.
		callable.setTimestamp(index+this.paramoffset, new Timestamp(value.getTime()));
	}
	
	@Override
	public void doBindLong(int index, Long value) throws SQLException {
		callable.setLong(index+this.paramoffset, value);
	}

	public int getParamoffset() {
		return paramoffset;
	}

	/**
	 * Replaces the offset doBindOut chose; values already set on the statement keep their
	 * positions.
	 */
	public void setParamoffset(int paramoffset) {
		this.paramoffset = paramoffset;
	}


	@Override
	public void doBindFloat(int index, Float value) throws SQLException {
		callable.setFloat(index+this.paramoffset, value);
	}

	@Override
	public void doBindDouble(int index, Double value) throws SQLException {
		callable.setDouble(index+this.paramoffset, value);
	}

	/**
	 * Oracle arrays are built on the connection that nativeConnection returns for the statement's
	 * connection. The type name is upper-cased because Oracle stores unquoted names in upper case.
	 * Other exceptions are rethrown as SQLException, so the caller's bindArray leaves the slot
	 * unfilled.
	 */
	@Override
	public void doBindArray(int index, String[] value) throws SQLException {
		try {
			Connection conn=this.nativeConnection.getNativeConnection(callable.getConnection());
				ARRAY array = null;
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor(DefineType.VARCHAR_ARRAY.toUpperCase(), conn);
				array=new ARRAY(descriptor, conn, value);
				callable.setArray(index+this.paramoffset, array);
			
		} catch (SQLException sqle) {
			throw sqle;
		}catch (Exception e) {
			throw new SQLException(e);
		}	
	}


	@Override
	public void doBindArray(int index, Integer[] value) throws SQLException {
		try {
			
				Connection conn=this.nativeConnection.getNativeConnection(callable.getConnection());
				ARRAY array = null;
				// Integer, Float, Long and Double arrays all use the NUMBER_ARRAY collection type.
				ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor(DefineType.NUMBER_ARRAY.toUpperCase(), conn);
				array=new ARRAY(descriptor, conn, value);
				callable.setArray(index+this.paramoffset, array);
			
		} catch (SQLException sqle) {
			throw sqle;
		}catch (Exception e) {
			throw new SQLException(e);
		}	
	}
	
	
	@Override
	public void doBindArray(int index, Date[] value) throws SQLException {
		
		try {
			Connection conn=this.nativeConnection.getNativeConnection(callable.getConnection());
			// Each Date becomes a Timestamp first; a null element throws NullPointerException,
			// which the catch below wraps in SQLException.
			Timestamp[] datas = new Timestamp[value.length];
			for(int i=0;i<value.length;i++){
				datas[i] = new Timestamp(value[i].getTime());
			}
			
			ARRAY array = null;
			ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor(DefineType.DATE_ARRAY.toUpperCase(), conn);
			array=new ARRAY(descriptor, conn, datas);
			callable.setArray(index+this.paramoffset, array);
			
		
	}catch (SQLException sqle) {
		throw sqle;
	}catch (Exception e) {
		throw new SQLException(e);
	}	
	}
	
	@Override
	public void doBindArray(int index, Float[] value) throws SQLException {
		try {
			Connection conn=this.nativeConnection.getNativeConnection(callable.getConnection());
			ARRAY array = null;
			ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor(DefineType.NUMBER_ARRAY.toUpperCase(), conn);
			array=new ARRAY(descriptor, conn, value);
			callable.setArray(index+this.paramoffset, array);
		
	} catch (SQLException sqle) {
		throw sqle;
	}catch (Exception e) {
		throw new SQLException(e);
	}	
	}


	@Override
	public void doBindArray(int index, Long[] value) throws SQLException {
		try {
			Connection conn=this.nativeConnection.getNativeConnection(callable.getConnection());
			ARRAY array = null;
			ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor(DefineType.NUMBER_ARRAY.toUpperCase(), conn);
			array=new ARRAY(descriptor, conn, value);
			callable.setArray(index+this.paramoffset, array);
		
	} catch (SQLException sqle) {
		throw sqle;
	}catch (Exception e) {
		throw new SQLException(e);
	}	
		
	}

	@Override
	public void doBindArray(int index, Double[] value) throws SQLException {
		try {
			Connection conn=this.nativeConnection.getNativeConnection(callable.getConnection());
			ARRAY array = null;
			ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor(DefineType.NUMBER_ARRAY.toUpperCase(), conn);
			array=new ARRAY(descriptor, conn, value);
			callable.setArray(index+this.paramoffset, array);
		
	} catch (SQLException sqle) {
		throw sqle;
	}catch (Exception e) {
		throw new SQLException(e);
	}	
	}

	
}
