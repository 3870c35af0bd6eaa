/*
 * Keeps the in-memory view of the registry, keyed by server tag, and passes writes on to
 * ServerHelper. ServerListener replaces the view through update, which also feeds
 * ServerTagPropertyMgr; callers read it through getServer and getPropertysOfServers. Loading this
 * class loads ServerHelper, whose static block registers the listener, so the first call to
 * getInstance also sets up the watch.
 */
package com.renvador.core.server;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;
import com.renvador.core.server.algorithm.ServerTagPropertyMgr;
import com.renvador.core.server.entity.RegisterItem;
import com.renvador.core.server.entity.ServerInfo;
import com.renvador.core.server.entity.ServerProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @类名 ServerMgr
 * @说明 服务管理类
 * 
 *
 */
public class ServerMgr {

	private static final SimpleLogger logger = new SimpleLogger(ServerMgr.class);

	private static final ServerMgr INSTANCE = new ServerMgr();

	/**
	 * serverTag : RegisterItem
	 */
	private static final ConcurrentHashMap<String, RegisterItem> REGISTERITEM_MAP = new ConcurrentHashMap<String, RegisterItem>();

	static {
		// init 
		ServerHelper.getInstance();
	}

	/**
	 * 获取实例
	 *
	 * @return
	 */
	public static ServerMgr getInstance() {
		return INSTANCE;
	}

	/**
	 * 打印服务信息
	 */
	public void dispaly() {
		logger.logInfo("===============Server Info=========================");

		// The map itself is never null; when it is empty, the loop below simply runs zero times.
		if (REGISTERITEM_MAP == null || REGISTERITEM_MAP.isEmpty()) {
			logger.logInfo("Not find servers data!!!");
		}

		for (String key : REGISTERITEM_MAP.keySet()) {
			logger.logInfo(key + "");
			logger.logInfo(REGISTERITEM_MAP.get(key) + "");
		}

		logger.logInfo("===============Server Info=========================");
	}

	/**
	 * 注册服务
	 *
	 * @param serverTag   服务标签
	 * @param serverName  服务主机名
	 * @param properties 服务属性列表
	 * @throws Exception
	 */
	public void register(String serverTag, String serverName, ServerProperty... properties) throws Exception {
		ServerHelper.getInstance().register(serverTag, serverName, properties);
	}

	/**
	 * 添加服务属性
	 *
	 * @param serverTag   服务标签
	 * @param serverName  服务主机名
	 * @param key       属性名称
	 * @param val 属性值
	 * @throws Exception
	 */
	public void addServerProperty(String serverTag, String serverName, String key, String val) throws Exception {
		ServerHelper.getInstance().addServerProperty(serverTag, serverName, key, val);
	}

	/**
	 * 获取服务
	 *
	 * @param serverTag 服务标签
	 * @return
	 */
	public RegisterItem getServer(String serverTag) {
		return REGISTERITEM_MAP.get(serverTag);
	}

	/**
	 * 获取指定服务指定属性值指定
	 *
	 * @param serverTag   指定服务标签
	 * @param propertyTag 属性标签
	 * @param isOnLine    是否在线
	 * @return 服务属性值的集合
	 */
	public List<String> getPropertysOfServers(String serverTag, String propertyTag, boolean isOnLine) {

		StringUtil.checkIsNullOrBlank(serverTag, "serverTag can't be null");
		StringUtil.checkIsNullOrBlank(propertyTag, "propertyTag can't be null");

		// 获取指定的服务注册项
		RegisterItem registerItem = REGISTERITEM_MAP.get(serverTag);
		if (registerItem == null) {
			return Collections.emptyList();
		}

		// 获取服务列表，返回列表
		List<ServerInfo> serverInfoList = registerItem.getServerInfoList();
		if (serverInfoList == null || serverInfoList.isEmpty()) {
			return Collections.emptyList();
		}

		// 记录基础的服务标签 属性值列表
		List<String> serverTagPropertyTagList = new ArrayList<String>();

		// 遍历获取属性值列表
		for (ServerInfo serverInfo : serverInfoList) {
			if (isOnLine && !serverInfo.isOnLine()) {
				continue;
			}

			List<ServerProperty> serverPropertyList = serverInfo.getProperties();
			if (serverPropertyList == null || serverPropertyList.isEmpty()) {
				continue;
			}

			// 获取指定属性值，每个服务只取第一个匹配项
			for (ServerProperty property : serverPropertyList) {
				if (propertyTag.equals(property.getName())) {
					serverTagPropertyTagList.add(property.getVal());
					break;
				}
			}
		}

		// Every empty result comes back as the immutable Collections.emptyList(); a non-empty one
		// is a new ArrayList that the caller may change.
		if (serverTagPropertyTagList == null || serverTagPropertyTagList.isEmpty()) {
			return Collections.emptyList();
		}

		return serverTagPropertyTagList;
	}

	/**
	 * 更新服务
	 *
	 * @param registeritem
	 */
	public void update(Map<String, RegisterItem> registeritem) {

		// A null map and an empty map both mean that no servers are registered.
		if (registeritem == null || registeritem.isEmpty()) {
			// 清空当前管理中承载的服务
			REGISTERITEM_MAP.clear();
			ServerTagPropertyMgr.getInstance().update(null);
		} else {
			// 更新注册中心承载的服务，再移除已不在注册中心的服务，读取时注册表不会为空
			for (String serverTag : registeritem.keySet()) {
				REGISTERITEM_MAP.put(serverTag, registeritem.get(serverTag));
			}
			// retainAll on the key view drops tags missing from the new map: old {OM, DB} and new
			// {OM} leaves only OM, whose item was already replaced above.
			REGISTERITEM_MAP.keySet().retainAll(registeritem.keySet());
			// 更新服务属性值管理
			ServerTagPropertyMgr.getInstance().update(registeritem);
		}
	}
}
