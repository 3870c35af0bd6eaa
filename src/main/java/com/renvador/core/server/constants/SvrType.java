/*
 * Pairs a numeric server type code with its name; register adds it to SvrTypeConst's maps by code
 * and by name.
 */
package com.renvador.core.server.constants;

public class SvrType {
	private int svrType;
	private String name = null;
	
	public SvrType(int type, String name) {
		this.setType(type);
		this.setName(name);
	}

	public int getType() {
		return svrType;
	}

	public void setType(int svrType) {
		this.svrType = svrType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	/**
	 * An entry with the same code or name is replaced; returns this for chaining.
	 */
	public SvrType register() {
		SvrTypeConst.typeInt2StrMap.put(this.svrType, this);
		SvrTypeConst.typeStr2IntMap.put(this.name, this);
		return this;
	}
}
