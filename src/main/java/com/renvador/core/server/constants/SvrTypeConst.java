/*
 * Declares the known server types, each registered into two lookup maps at class load; the maps
 * are declared first so they exist when register runs. SvcType constants and getSvrTypeString look
 * server types up here.
 */
package com.renvador.core.server.constants;

import java.util.HashMap;

public class SvrTypeConst {
	// map server type to server info
	public static final HashMap<Integer, SvrType> typeInt2StrMap  = new HashMap<Integer, SvrType>();
	// map server name to server info
	public static final HashMap<String, SvrType> typeStr2IntMap   = new HashMap<String, SvrType>();
	
	public static final SvrType VLR   	= new SvrType(9, "VLR").register();
	public static final SvrType SC 	= new SvrType(1, "SC").register();
	public static final SvrType DQS = new SvrType(8, "DQS").register();
	public static final SvrType REDIS = new SvrType(2, "REDIS").register();
	
	/**
	 * Exact-name match: "SC" finds SC but "sc" gives null.
	 */
	public static SvrType getSvrType(String typeString) {
		return SvrTypeConst.typeStr2IntMap.get(typeString);	
	}

	/**
	 * Returns null for unregistered codes, e.g. getSvrType(3).
	 */
	public static SvrType getSvrType(int typeInt) {
		return SvrTypeConst.typeInt2StrMap.get(typeInt);	
	}
}
