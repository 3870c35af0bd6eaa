/*
 * Mutable bean with a long recid and the string fields gcode, mcode, mname, otherdata and memo.
 * Every field has a getter and setter, the strings default to null, and toString prints all six.
 */
package com.renvador.common.util.param;

/**
 * 系统参数, TCPST_PARAMS 的一行 (ParamUtil 填充)
 */
public class SysParam {
	/**
	 * Because recid is a primitive long, an unset record reads as 0 rather than null.
	 */
	private long recid;
	private String gcode;
	private String mcode;
	private String mname;
	private String otherdata;
	private String memo;

	public long getRecid() {
		return recid;
	}

	public void setRecid(long recid) {
		this.recid = recid;
	}

	public String getGcode() {
		return gcode;
	}

	public void setGcode(String gcode) {
		this.gcode = gcode;
	}

	public String getMcode() {
		return mcode;
	}

	public void setMcode(String mcode) {
		this.mcode = mcode;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getOtherdata() {
		return otherdata;
	}

	public void setOtherdata(String otherdata) {
		this.otherdata = otherdata;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	@Override
	public String toString() {
		return "SysParam [recid=" + recid + ", gcode=" + gcode + ", mcode=" + mcode + ", mname=" + mname
				+ ", otherdata=" + otherdata + ", memo=" + memo + "]";
	}
}
