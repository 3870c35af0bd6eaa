/*
 * Rebuilds the whole server registry from ZooKeeper when it is told of a change under the server
 * root, and hands the result to ServerMgr. handle walks three levels: the tags under the root, the
 * server names under each tag, and the property nodes under each server, reading every node with
 * watches off. The new map replaces ServerMgr's view, so that view comes from a full re-read
 * rather than from the single path that changed.
 */
package com.renvador.core.server;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;
import com.renvador.common.util.DateUtil;
import com.renvador.common.zookeeper.listener.ZookeeperListener;
import com.renvador.core.server.entity.RegisterItem;
import com.renvador.core.server.entity.ServerInfo;
import com.renvador.core.server.entity.ServerProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.zookeeper.ZooKeeper;

public class ServerListener extends ZookeeperListener{

	private SimpleLogger logger = new SimpleLogger(this.getClass());

	/**
	 * 服务监听器：
	 * 监控服务根路径
	 * @param listenerPath 监控路径
	 */
	public ServerListener(String listenerPath){
		super(listenerPath);
	}

	@Override
	public void handle(String changePath, ZooKeeper zk) throws Exception {

		logger.logInfo("changePath [{}]", changePath);

		// 判断变动路径起始字符是否是监控路径起始字符
		// 监听器路径也会触发路径监听
		if (!changePath.startsWith(getListenerPath())) {
			logger.logInfo("changePath [{}] not startWith listenerPath [{}] ", changePath, getListenerPath());
			return;
		}

		// 获取服务列表
		List<String> serverTagList = zk.getChildren(getListenerPath(), false);

		// A root with no tags clears ServerMgr and its property manager through update(null).
		if (serverTagList == null || serverTagList.isEmpty()) {
			ServerMgr.getInstance().update(null);
			return;
		}

		// serverPool
		Map<String, RegisterItem> registeritemMap = new HashMap<String, RegisterItem>();
		for (String serverTag : serverTagList) {

			if (StringUtil.isNullOrBlank(serverTag)) {
				continue;
			}

			// {zkroot}/{serverTag}
			RegisterItem registerItem = analyseServerTag(getListenerPath() + "/" + serverTag, zk);
			// Tags with no server nodes are left out, so ServerMgr drops them on update.
			if (registerItem == null) {
				continue;
			}

			// 设置serverTag
			registerItem.setServerTag(serverTag);
			// registeritem put
			registeritemMap.put(serverTag, registerItem);
		}

		// 提交到serverMgrPool
		// key : serverTag
		// value : registeritem
		ServerMgr.getInstance().update(registeritemMap);
	}

	/**
	 * 解析服务标签
	 *
	 * @param serverTagPath 服务标签路径.{zkRoot}/{serverTag}
	 * @param zk
	 * @return
	 * @throws Exception
	 */
	private RegisterItem analyseServerTag(String serverTagPath, ZooKeeper zk) throws Exception {

		StringUtil.checkIsNullOrBlank(serverTagPath, "serverTagPath can't be null");

		// 获取具体的服务名称，应该解析为具体的服务信息
		List<String> serverList = zk.getChildren(serverTagPath, false);

		if (serverList == null || serverList.isEmpty()) {
			return null;
		}

		RegisterItem registerItem = new RegisterItem();
		for (String server : serverList) {

			if (StringUtil.isNullOrBlank(server)) {
				continue;
			}

			// {zkRoot}/{serverTag}/{server}
			ServerInfo serverInfo = analyseServer(serverTagPath + "/" + server, zk);
			// A server node with no children is skipped; one that has properties but no isOnline
			// node is still kept but is not marked online.
			if (serverInfo == null) {
				continue;
			}

			serverInfo.setServerName(server);

			registerItem.addServerInfo(serverInfo);
		}

		return registerItem;
	}

	/**
	 * 解析服务
	 *
	 * @param serverPath 服务地址
	 * @param zk         zkClient
	 * @return serverInfo
	 * @throws Exception
	 */
	private ServerInfo analyseServer(String serverPath, ZooKeeper zk) throws Exception {

		// {zkRoot}/{serverTag}/{server}
		List<String> serverPropertiesList = zk.getChildren(serverPath, false);
		if (serverPropertiesList == null || serverPropertiesList.isEmpty()) {
			return null;
		}

		ServerInfo serverInfo = new ServerInfo();
		for (String serverProperty : serverPropertiesList) {
			// isOnline is the liveness marker, not a property: its data is the start time written
			// by ServerHelper.register, parsed back with the matching DateUtil format. For
			// example, om01 with children ip and isOnline gives one property ip and online true.
			if (!ServerHelper.IS_ON_LINE.equals(serverProperty)) {

				// {zkRoot}/{serverTag}/{server}/properties
				String properVal = new String(zk.getData(serverPath + "/" + serverProperty, false, null));
				serverInfo.addProperty(ServerProperty.create(serverProperty, properVal));

			} else {
				String onLineTime = new String(zk.getData(serverPath + "/" + serverProperty, false, null));
				serverInfo.setOnLine(true);
				serverInfo.setConnectTime(DateUtil.parseYYYYMMDDHHMMSS(onLineTime));
			}
		}

		return serverInfo;
	}

}
