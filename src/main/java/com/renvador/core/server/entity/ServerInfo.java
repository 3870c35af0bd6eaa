/*
 * Holds one server's name, online flag, connect time and an ordered list of name/value
 * ServerProperty entries, and looks up property values by name. getPropertyVal scans that list
 * from the start and returns the first matching value. When nothing matches, it logs a line and
 * returns null.
 */
package com.renvador.core.server.entity;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServerInfo
{
	private static final SimpleLogger logger = new SimpleLogger(ServerInfo.class);

	// 服务名称
	private String serverName;

	// 服务属性列表
	private List<ServerProperty> properties = new ArrayList<>();

	private boolean isOnLine;

	private Date connectTime;

	public String getPropertyVal(String propertyName)
	{
		StringUtil.checkIsNullOrBlank(propertyName, "propertyName can't be null");
		if (properties != null && !properties.isEmpty())
		{
			for (ServerProperty pro : properties)
			{
				// Calling equals on the argument keeps a property with a null name from throwing,
				// and with duplicate names the one added earliest wins.
				if (propertyName.equals(pro.getName()))
				{
					return pro.getVal();
				}
			}
			// A miss and an empty or null list both return null, so only the logged message tells
			// the two cases apart.
			logger.logInfo("serverName [{}] 没有找到属性 [{}]", serverName, propertyName);
			return null;
		} else
		{
			logger.logInfo("serverName [{}] 没有任何属性", serverName);
			return null;
		}
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public List<ServerProperty> getProperties()
	{
		return properties;
	}

	public void setProperties(List<ServerProperty> properties)
	{
		this.properties = properties;
	}

	public void addProperty(ServerProperty property)
	{
		// Appends to the list currently held, so a list passed to setProperties is changed in
		// place, and a null one makes this throw.
		properties.add(property);
	}

	public boolean isOnLine()
	{
		return isOnLine;
	}

	public void setOnLine(boolean isOnLine)
	{
		this.isOnLine = isOnLine;
	}

	public Date getConnectTime()
	{
		return connectTime;
	}

	public void setConnectTime(Date connectTime)
	{
		this.connectTime = connectTime;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("serverName=");
		sb.append(serverName);
		sb.append(",");
		sb.append("isOnLine=");
		sb.append(isOnLine);
		sb.append(",");
		sb.append("connectTime=");
		sb.append(connectTime);
		sb.append("\n");
		// An empty list also prints properties=null, and each property gets its own line.
		if (properties != null && !properties.isEmpty())
		{
			for (ServerProperty proper : properties)
			{
				sb.append(proper);
				sb.append("\n");
			}
			return sb.toString();
		} else
		{
			sb.append("properties=null");
			sb.append("\n");
			return sb.toString();
		}
	}

}
