package com.renvador.core.server.constants;

/**
 * Describes a server type by numeric code and name.
 */
public class SvrType {
	private int svrType;
	private String svcName = null;
	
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
		return svcName;
	}

	public void setName(String svcName) {
		this.svcName = svcName;
	}
	
	
	/**
	 * A later registration with the same code or name replaces the earlier one.
	 */
	public SvrType register() {
		SvrTypeConst.typeInt2StrMap.put(this.svrType, this);
		SvrTypeConst.typeStr2IntMap.put(this.svcName, this);
		return this;
	}
}
