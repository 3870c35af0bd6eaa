/*
 * Holds one data source's name, driver, URL and login as read-only values; with no setters, the
 * fields stay null unless set reflectively.
 */
package com.renvador.common.db;

/**
 * conf/db.xml 中的一个数据源, XStream 按元素名填充
 */
public class DBInfo {
	private String name;
	private String driver;
	private String url;
	private String userid;
	private String password;

	public String getName() {
		return name;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUserid() {
		return userid;
	}

	public String getPassword() {
		return password;
	}
}
