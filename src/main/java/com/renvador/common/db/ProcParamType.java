/*
 * Integer codes 101 to 112 for scalar parameter kinds and their array counterparts, in a range
 * apart from ExeType's 1 to 5.
 */
package com.renvador.common.db;

public class ProcParamType {
	public final static int INTEGER=101;
	public final static int STRNIG=102;
	public final static int DATE=103;
	public final static int LONG=104;
	public final static int FLOAT=105;
	public final static int DOUBLE=106;
	
	public final static int INTEGER_ARRAY=107;
	public final static int STRING_ARRAY=108;
	public final static int DATE_ARRAY=109;
	public final static int FLOAT_ARRAY=110;
	public final static int DOUBLE_ARRAY=111;
	public final static int LONG_ARRAY=112;
	
}
