/*
 * Parameter handler whose hooks all do nothing, so its bind calls only record values and mark
 * slots through ParamHandler without touching any statement.
 */
package com.renvador.common.db;

import java.sql.SQLException;
import java.util.Date;

public class NoParamHandlerImpl extends ParamHandler {

	/**
	 * Nothing here calls init, so paramNum stays 0 and checkParam passes whatever was bound.
	 */
	@Override
	public void doBindInt(int index, int value) {
		
	}

	@Override
	public void doBindStr(int index, String value) {
		
	}

	@Override
	public void doBindDate(int index, Date value) {
		
	}

	@Override
	public void doBindLong(int index, Long value) throws SQLException {
		
	}

	@Override
	public void doBindFloat(int index, Float value) throws SQLException {
		
	}

	@Override
	public void doBindDouble(int index, Double value) throws SQLException {
		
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
