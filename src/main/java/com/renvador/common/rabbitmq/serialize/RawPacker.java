/*
 * Serializable holder that pairs a raw byte payload with a device code string and a device time,
 * read and written through plain getters and setters.
 */
package com.renvador.common.rabbitmq.serialize;

import java.io.Serializable;
import java.util.Date;

public class RawPacker implements Serializable {

	private byte[] data;
	private String devcode;
	
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public String getDevcode() {
		return devcode;
	}
	public void setDevcode(String devcode) {
		this.devcode = devcode;
	}
	public Date getDevTime() {
		return devTime;
	}
	public void setDevTime(Date devTime) {
		this.devTime = devTime;
	}
	private Date devTime;

}
