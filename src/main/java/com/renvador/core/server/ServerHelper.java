/*
 * Writes this process's entry into the ZooKeeper server registry. Under
 * {serverRoot}/{serverTag}/{serverName}, each property becomes a persistent child node holding its
 * value, and an ephemeral isOnline child holds the start time. Loading the class registers a
 * ServerListener on the server root, so registry changes are read back into ServerMgr.
 */
package com.renvador.core.server;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;
import com.renvador.common.util.DateUtil;
import com.renvador.common.zookeeper.ZooKeeperConfigMgr;
import com.renvador.common.zookeeper.ZooKeeperMgr;
import com.renvador.core.server.entity.ServerProperty;

import java.util.Date;

/**
 * @类名 ServerHelper
 * @说明 服务注册工具类
 * 
 */
public class ServerHelper {
	private static final SimpleLogger logger = new SimpleLogger(ServerHelper.class);

	/**
	 * INSTANCE is created before the static block below runs, but class loading only completes if
	 * that block succeeds; a failure there surfaces as an initialisation error on the first use of
	 * the class.
	 */
	private static final ServerHelper INSTANCE = new ServerHelper();
	public static final String IS_ON_LINE = "isOnline";

	static {
		try {
			// 注册监听器：服务变更监听器
			ZooKeeperMgr.getInstance()
					.registerListener(new ServerListener(ZooKeeperConfigMgr.getInstance().getServerrootpath()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取实例
	 *
	 * @return
	 */
	public static ServerHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * 注册服务
	 *
	 * @param serverTag   注册服务标签
	 * @param serverName  注册服务主机名
	 * @param properties 服务属性列表
	 * @throws Exception
	 */
	public void register(String serverTag, String serverName, ServerProperty... properties) throws Exception {

		StringUtil.checkIsNullOrBlank(serverTag, "serverTag can't be null");
		StringUtil.checkIsNullOrBlank(serverName, "serverName can't be null");

		// serverTagPath = {serverRoot}/{serverTag}/{serverName}
		String serverTagPath = ZooKeeperConfigMgr.getInstance().getServerrootpath() + "/" + serverTag + "/"
				+ serverName.trim();

		// 检测在线节点是否存在
		if (ZooKeeperMgr.getInstance().exists(serverTagPath + "/" + IS_ON_LINE)) {
			// An isOnline node is ephemeral, so finding one means some live session still holds
			// this name; it disappears when that session ends, after which a restart under the
			// same name can succeed.
			throw new RuntimeException("已经存在在线节点：" + serverTagPath + "/" + IS_ON_LINE + ",请稍等再重新启动该服务");
		}

		// 创建持久化属性节点
		createPropertiesPath(serverTagPath, properties);

		// 创建在线节点临时节点，无需创建父节点。
		// isOnLinePath = {serverRoot}/{serverTag}/{serverName}/isOnline
		String isOnLinePath = serverTagPath + "/" + IS_ON_LINE;

		// 创建在线节点，内容为上线时间
		ZooKeeperMgr.getInstance().createOpenAclUnsafeEphemeralOfPath(isOnLinePath,
				DateUtil.formatYYYYMMDDHHMMSS(new Date()).getBytes());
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

		StringUtil.checkIsNullOrBlank(serverName, "serverName can't be null");
		StringUtil.checkIsNullOrBlank(serverTag, "serverTag can't be null");

		// Same path layout as register, but the isOnline node is neither checked nor created, so
		// this only writes property nodes.
		String serverTagPath = ZooKeeperConfigMgr.getInstance().getServerrootpath() + "/" + serverTag + "/"
				+ serverName.trim();

		ServerProperty serverProperty = ServerProperty.create(key, val);

		// 创建持久化属性节点
		createPropertiesPath(serverTagPath, serverProperty);

	}

	/**
	 * 创建属性
	 *
	 * @param startPath         初始路径地址
	 * @param properties 属性列表
	 * @throws Exception
	 */
	private void createPropertiesPath(String startPath, ServerProperty... properties) throws Exception {

		StringUtil.checkIsNullOrBlank("startPath", "startPath can't be null");

		if (properties == null || properties.length == 0) {
			logger.logInfo("No ServerProperty find");
			return;
		}

		for (ServerProperty pro : properties) {
			// Each property is one node named after it, for example {serverRoot}/OM/om01/ip
			// holding the bytes of 127.0.0.3.
			ZooKeeperMgr.getInstance().createMultiOpenAclUnsafePersistentOfPath(startPath + "/" + pro.getName(),
					pro.getVal().getBytes());
		}
	}
}
