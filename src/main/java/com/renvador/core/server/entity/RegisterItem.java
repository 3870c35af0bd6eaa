/*
 * Holds one service tag and the list of ServerInfo entries registered under it, and renders them
 * as text: a serverTag line, then one entry per line.
 */
package com.renvador.core.server.entity;

import java.util.ArrayList;
import java.util.List;

public class RegisterItem
{
	// 服务名称，服务集群的通用名称
	private String serverTag;

	private List<ServerInfo> serverInfoList = new ArrayList<>();

	public String getServerTag()
	{
		return serverTag;
	}

	public void setServerTag(String serverTag)
	{
		this.serverTag = serverTag;
	}

	public List<ServerInfo> getServerInfoList()
	{
		return serverInfoList;
	}

	public void setServerInfoList(List<ServerInfo> serverInfoList)
	{
		this.serverInfoList = serverInfoList;
	}

	public void addServerInfo(ServerInfo serverInfo)
	{
		// Appends to whichever list is currently held, so a list given to setServerInfoList is
		// changed in place, and a null one makes this throw.
		serverInfoList.add(serverInfo);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("serverTag=");
		sb.append(serverTag);
		sb.append("\n");
		// An empty list and a null list both print serverInfoList=null, so the text cannot tell
		// them apart.
		if (serverInfoList != null && !serverInfoList.isEmpty())
		{
			for (ServerInfo info : serverInfoList)
			{
				sb.append(info);
				sb.append("\n");
			}
			return sb.toString();
		} else
		{
			sb.append("serverInfoList=null");
			return sb.toString();
		}
	}
}
