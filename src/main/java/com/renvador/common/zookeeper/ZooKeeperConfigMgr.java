/*
 * Holds the ZooKeeper connection and subscription settings as a lazily built singleton, filled
 * from conf/zookeeper.properties resolved against the working directory. getInstance builds the
 * object and runs init before publishing it, so other threads never see unloaded fields. The IP
 * and port must be present in the file. Session timeout, subscribe layer and both root paths fall
 * back to the field initialisers when their keys are blank. The setters change the shared instance
 * afterwards without re-reading the file.
 */
package com.renvador.common.zookeeper;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.PropertiesUtil;
import com.renvador.common.util.StringUtil;

import java.io.File;
import java.util.Map;

import org.apache.mina.core.RuntimeIoException;

public class ZooKeeperConfigMgr {

	// 日志
	private static final SimpleLogger logger = new SimpleLogger(
			ZooKeeperConfigMgr.class);
	/**
	 * 服务IP
	 */
	private String ip = null;
	/**
	 * 服务端口
	 */
	private int port = 8000;
	/**
	 * 会话超时
	 */
	private int sessionTimeout = 10000;
	/**
	 * 订阅层级
	 */
	private LayerConstant subscribeLayer = LayerConstant.valueOf("ONE_LAYER");
	/**
	 * 订阅根路径
	 */
	private String subscribeRootPath = "/subscribe";

	/**
	 * 服务根路径
	 */
	private String serverRootPath = "/server";

	private ZooKeeperConfigMgr() {
	}

	/**
	 * The field is volatile so that double-checked locking publishes a fully initialised instance.
	 */
	private static volatile ZooKeeperConfigMgr instance_;

	public static ZooKeeperConfigMgr getInstance() {
		if (instance_ == null) {
			synchronized (ZooKeeperConfigMgr.class) {
				if (instance_ == null) {
					// init runs on a local object before the assignment, so if init throws,
					// instance_ stays null and the next call tries again.
					ZooKeeperConfigMgr mgr = new ZooKeeperConfigMgr();
					mgr.init();
					instance_ = mgr;
				}
			}
		}
		return instance_;
	}

	/**
	 * init is public, so calling it again re-reads the file and overwrites the current values of
	 * the shared instance.
	 */
	public void init() {
		final String path = new File("conf/zookeeper.properties")
				.getAbsolutePath();
		logger.logInfo("开始解析conf/zookeeper.properties [{}]", path);
		Map<String, String> properMap = PropertiesUtil
				.getProperties("conf/zookeeper.properties");
		// A missing or empty file aborts with RuntimeIoException, and the message carries the
		// absolute path for diagnosis.
		if (properMap == null || properMap.isEmpty()) {
			throw new RuntimeIoException("相对路径conf/zookeeper.properties未发现任何的配置信息:"
					+ path);
		}
		// The lookup is case-sensitive: the ip, port and sessionTimeout keys use the prefix
		// "zooKeeper." while the other three keys use "zookeeper.".
		String ipText = properMap.get("zooKeeper.ip");
		String portText = properMap.get("zooKeeper.port");
		String sessionTimeoutText = properMap.get("zooKeeper.sessionTimeout");
		String subscribeLayerText = properMap.get("zookeeper.subscribe.path.layer");
		String subscribePathText = properMap.get("zookeeper.subscribe.path");
		String serverPathText = properMap.get("zookeeper.server.path");
		// Only the IP and port are mandatory, and a non-numeric port makes parseInt throw
		// NumberFormatException.
		StringUtil.checkIsNullOrBlank(ipText, "zooKeeper.ip can't be null");
		StringUtil.checkIsNullOrBlank(portText, "zooKeeper.port can't be null");
		this.ip = ipText.trim();
		this.port = Integer.parseInt(portText.trim());
		if (!StringUtil.isNullOrBlank(sessionTimeoutText)) {
			this.sessionTimeout = Integer.parseInt(sessionTimeoutText.trim());
		}
		if(!StringUtil.isNullOrBlank(subscribeLayerText)){
			// This text is not trimmed and must exactly match a constant name such as TWO_LAYER,
			// or valueOf throws IllegalArgumentException.
			this.subscribeLayer = LayerConstant.valueOf(subscribeLayerText);
		}
		if(!StringUtil.isNullOrBlank(subscribePathText)){
			this.subscribeRootPath = subscribePathText.trim();
		}
		if(!StringUtil.isNullOrBlank(serverPathText)){
			this.serverRootPath = serverPathText.trim();
		}
		logger.logInfo(
				"解析conf/zookeeper.properties完毕，ip[{}] port[{}] sessionTimeout[{}] subscribeLayer[{}] subscribeRootPath[{}] serverRootPath[{}]",
				this.ip, this.port,this.sessionTimeout,this.subscribeLayer,this.subscribeRootPath,this.serverRootPath);
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	/**
	 * This getter and getSessionTimeout return the same field, as do the two getters for each root
	 * path.
	 */
	public int getSessiontimeout() {
		return sessionTimeout;
	}

	public LayerConstant getSubscribeLayer() {
		return subscribeLayer;
	}

	public String getSubscribeRootpath() {
		return subscribeRootPath;
	}

	public String getServerrootpath() {
		return serverRootPath;
	}

	@Override
	public String toString() {
		return "ip:" + ip + ",port:" + port + ",sessionTimeout:"
				+ sessionTimeout + ",subscribeLayer:" + subscribeLayer
				+ ",subscribeRootPath:" + subscribeRootPath
				+ ",serverRootPath:" + serverRootPath;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public String getSubscribeRootPath() {
		return subscribeRootPath;
	}

	public void setSubscribeRootPath(String subscribeRootPath) {
		this.subscribeRootPath = subscribeRootPath;
	}

	public String getServerRootPath() {
		return serverRootPath;
	}

	public void setServerRootPath(String serverRootPath) {
		this.serverRootPath = serverRootPath;
	}

	public void setSubscribeLayer(LayerConstant subscribeLayer) {
		this.subscribeLayer = subscribeLayer;
	}

	/**
	 * Calling getInstance here loads the properties file and then prints every setting.
	 */
	public static void main(String[] args) {
		System.out.println(ZooKeeperConfigMgr.getInstance().toString());
	}
}
