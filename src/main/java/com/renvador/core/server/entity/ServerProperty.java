/*
 * Name/value pair for a server property with no setters, built only through create, which checks
 * both values with StringUtil before calling the private constructor.
 */
package com.renvador.core.server.entity;

import com.renvador.common.util.StringUtil;

public class ServerProperty
{
	private String name;
	private String val;

	private ServerProperty(String name, String val)
	{
		this.name = name;
		this.val = val;
	}

	public static ServerProperty create(String name, String val)
	{
		StringUtil.checkIsNullOrBlank(name, "name can't be null");
		StringUtil.checkIsNullOrBlank(val, "val can't be null");
		return new ServerProperty(name, val);
	}

	public String getName()
	{
		return name;
	}

	public String getVal()
	{
		return val;
	}

	@Override
	public String toString()
	{
		return new StringBuilder("ServerProperty [name=").append(name).append(", val=").append(val).append("]")
				.toString();
	}
	
	
}
