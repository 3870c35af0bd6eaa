/*
 * Statement kinds that DBStmt.exec switches on; codes 4 and 5 call stored procedures.
 */
package com.renvador.common.db;

public class ExeType {
public final static int TYPE_INSERT=0x01;
public final static int TYPE_UPDATE=0x02;
public final static int TYPE_QUERY=0x03;
public final static int TYPE_PROC_QUERY=0x04;
public final static int TYPE_PROC_CUD=0x05;
}
