/*
 * Declares the known services as constants, each registered at class load into two lookup maps,
 * one by numeric code and one by name. The maps are declared above the constants so they exist
 * when register runs during static initialization.
 */
package com.renvador.core.server.constants;

import java.util.HashMap;

public class SvcTypeConst {
	// map service type to service info
	public static final HashMap<Integer, SvcType> typeInt2StrMap  = new HashMap<Integer, SvcType>();
	// map service name to service info
	public static final HashMap<String, SvcType> typeStr2IntMap   = new HashMap<String, SvcType>();
	
	/**
	 * 接入VLR的查询请求
	 */
	public final static SvcType VLR_QUERY   	= new SvcType(SvrTypeConst.VLR.getType(), 9001, "VLR_QUERY").register();
	/**
	 * 终端接入行为request接入SC
	 */
	public static final SvcType SC_DEV_AGENT 	= new SvcType(SvrTypeConst.SC.getType(), 1001, "SC_DEV_AGENT").register();
	/**
	 * 控制请求
	 */
	public static final SvcType SC_DEV_CMD = new SvcType(SvrTypeConst.SC.getType(), 1002, "SC_OBDDEV_CMD").register();
	public static final SvcType DQS_QUERY = new SvcType(SvrTypeConst.DQS.getType(), 8001, "DQS_QUERY").register();
	/**
	 * Built without register(), so neither getSvcType overload returns it, e.g. getSvcType(2001)
	 * gives null.
	 */
	public static final SvcType REDIS_QUERY = new SvcType(SvrTypeConst.REDIS.getType(), 2001, "REDIS_QUERY");
	
	/**
	 * Matches the name given to the constructor, so SC_DEV_CMD is found as "SC_OBDDEV_CMD".
	 */
	public static SvcType getSvcType(String typeString) {
		return SvcTypeConst.typeStr2IntMap.get(typeString);	
	}
	
	/**
	 * Returns null for a code that no constant registered.
	 */
	public static SvcType getSvcType(int typeInt) {
		return SvcTypeConst.typeInt2StrMap.get(typeInt);	
	}
}
