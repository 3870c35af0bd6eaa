package com.renvador.common.db;

/**
 * <p>
 * DBMS类型定义。
 * </p>
 */
public class DBMSType {

	/** Oracle */
	public static final int ORACLE = 1;

	/** MySQL */
	public static final int MYSQL = 2;
}
