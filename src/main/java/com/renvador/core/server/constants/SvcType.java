/*
 * Describes one service: its numeric code, the code of the server type it runs on, and its name.
 * register adds it to SvcTypeConst's maps by code and by name.
 */
package com.renvador.core.server.constants;

public class SvcType {
	private int 		svcType;
	private int			svrType;
	private String 		svcName = null;
	
	public SvcType(int svrtype,int svctype, String name) {
		this.svcType = svctype;
		this.svrType = svrtype;
		this.svcName = name;
	}

	public int getSvcType() {
		return svcType;
	}

	public void setSvcType(int svcType) {
		this.svcType = svcType;
	}

	
	public int getSvrType() {
		return svrType;
	}

	public void setSvrType(int svrType) {
		this.svrType = svrType;
	}

	public String getSvcName() {
		return svcName;
	}

	public void setSvcName(String svcName) {
		this.svcName = svcName;
	}
	
	/**
	 * A server code with no registered SvrType makes getSvrType return null, so this call throws
	 * NullPointerException.
	 */
	public String getSvrTypeString() {
		return SvrTypeConst.getSvrType(this.svrType).getName();
	}
	
	/**
	 * A later registration with the same code or name replaces the earlier entry; returns this for
	 * chaining.
	 */
	public SvcType register() {
		SvcTypeConst.typeInt2StrMap.put(this.svcType, this);
		SvcTypeConst.typeStr2IntMap.put(this.svcName, this);
		return this;
	}
}
