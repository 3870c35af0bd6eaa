/*
 * Loads named database connection settings from conf/db.xml, relative to the working directory,
 * into a map keyed by name. One lazily built instance holds the map. getInstance runs loadConfig
 * before publishing the instance, so any caller sees the map after loading has been tried.
 */
package com.renvador.common.db;

import com.renvador.common.logger.SimpleLogger;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBConfig {

	SimpleLogger logger_ = new SimpleLogger(getClass());
	private volatile static DBConfig instance_ = null;
	private Map<String, DBInfo> dbs = new HashMap<String, DBInfo>();

	private DBConfig() {
	}

	public static DBConfig getInstance() {
		// Double-checked locking: the volatile field plus the second null test inside the lock
		// make sure only one instance is built.
		if (instance_ == null) {
			synchronized (DBConfig.class) {
				if (instance_ == null) {
					DBConfig config = new DBConfig();
					config.loadConfig();
					instance_ = config;
				}
			}
		}
		return instance_;
	}

	public void loadConfig() {
		logger_.logError("PWD: {}", new File("").getAbsolutePath());
		XStream xs = new XStream(new DomDriver());
		ObjectInputStream is = null;
		try {
			xs.alias("db", DBInfo.class);
			is = xs.createObjectInputStream(new FileInputStream(
					"conf/db.xml"));
			// Clearing first lets a repeat call replace the settings; an entry whose name was
			// already seen overwrites the earlier one.
			dbs.clear();
			// 读到文件末尾时以异常结束循环
			while (true) {
				// The alias turns each <db> element into a DBInfo. At the end of the stream
				// readObject throws EOFException, which the silent IOException branch absorbs to
				// end the loop.
				DBInfo dbInfo = (DBInfo) is.readObject();
				if (dbInfo.getName() != null) {
					dbs.put(dbInfo.getName(), dbInfo);
				}
			}

		} catch (FileNotFoundException e) {
			logger_.logError("无法找到数据库连接配置文件: conf/db.xml {} ", e);
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
			logger_.logError("加载文件异常 {}", e);
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}

	}

	public List<DBInfo> getAllConfig() {
		List<DBInfo> ret = new ArrayList<DBInfo>();
		if (!dbs.isEmpty()) {
			ret.addAll(dbs.values());
		}
		return ret;
	}

	public DBInfo getConfig(String dbname) {
		if (dbs.containsKey(dbname)) {
			return dbs.get(dbname);
		}
		return null;
	}
}
