/*
 * Database collection type names, which SPParamHandler upper-cases to build array descriptors.
 */
package com.renvador.common.db;

public class DefineType {
	public final static String NUMBER_ARRAY="number_array";
	public final static String DATE_ARRAY="date_array";
	public final static String VARCHAR_ARRAY="varchar_array";
}
