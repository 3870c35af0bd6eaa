/*
 * Type codes passed to DataBuffMgr.getDataBuff to choose which buffer class it creates.
 */
package com.renvador.archive.buffmgr;

/**
 * 定义对应的缓存类型
 */
public class DataBuffTypeConst {
	
	public final static int BYTEBUF =10001 ; 
	public final static int MONGO =10002 ;  
	public final static int SQL =10003 ;  
	public final static int PROCE=10004 ;

}
