/*
 * Each factory call wraps a fresh collection handle, taken from the lazily created client, in a
 * new service whose only operation is a bulk insert.
 */
package com.renvador.common.mongo;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.PropertiesUtil;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.util.Map;

/**
 * 一个库中一个集合的读写服务; 地址和端口来自 conf/mongo.properties, 所有服务共用一个 MongoClient。
 */
public class MongoService {

	private static SimpleLogger logger_ = new SimpleLogger(MongoService.class);

	/** 平台默认库 */
	private static final String GDCP_DB_NAME = "GDCP";

	private static volatile MongoClient client_ = null;

	private DBCollection collection_;

	private MongoService(DBCollection collection) {
		collection_ = collection;
	}

	/**
	 * Double-checked locking on the volatile client_ creates the client once. An unreadable file
	 * throws RuntimeException, and a missing or non-numeric port throws NumberFormatException; in
	 * both cases client_ stays null, so a later call retries.
	 */
	private static MongoClient getClient() {
		if (client_ == null) {
			synchronized (MongoService.class) {
				if (client_ == null) {
					Map<String, String> props = PropertiesUtil.getProperties("conf/mongo.properties");
					if (props == null) {
						throw new RuntimeException("相对路径conf/mongo.properties未发现任何的配置信息");
					}
					String ip = props.get("mongo.ip");
					int port = Integer.parseInt(props.get("mongo.port"));
					logger_.logInfo("连接mongo ip[{}] port[{}]", ip, port);
					client_ = new MongoClient(ip, port);
				}
			}
		}
		return client_;
	}

	/**
	 * getDB belongs to the older, deprecated database API, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	public static MongoService getServiceByDbNameAndColName(String dbName, String colName) {
		return new MongoService(getClient().getDB(dbName).getCollection(colName));
	}

	public static MongoService getServiceByGDCPDBNameAndColName(String colName) {
		return getServiceByDbNameAndColName(GDCP_DB_NAME, colName);
	}

	/**
	 * 批量写入文档
	 */
	public void save(DBObject... objs) {
		// All given documents go in one insert call.
		collection_.insert(objs);
	}
}
