/*
 * Wraps an array of DBObject and a collection name as an ArchivePackData. Its save looks up the
 * Mongo service for that collection and saves the whole array in one call. Failures in that call
 * are logged and not rethrown, so the caller sees a normal return.
 */
package com.renvador.archive.pack;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.mongo.MongoService;
import com.renvador.common.util.StringUtil;
import com.mongodb.DBObject;

/**
 * 
 * 类说明 :mongoBuff数据打包类
 */
public class ArchivePackofMongoBuffData extends ArchivePackData {

	private final SimpleLogger logger = new SimpleLogger(this.getClass());

	private ArchivePackofMongoBuffData() {

	}

	private String colName;

	/**
	 * 
	 * @param data
	 *            DBObject数组
	 * @param colName
	 *            集合名称
	 * @return
	 */
	public static ArchivePackData createInstance(Object data,
			String colName) {

		ArchivePackofMongoBuffData instance = new ArchivePackofMongoBuffData();

		instance.setData(data);

		instance.setColName(colName);

		return instance;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	@Override
	public void save() {

		Object data = this.getData();

		// Nothing is saved when there is no data or the collection name is missing.
		if (data == null || StringUtil.isNullOrBlank(colName)) {
			return;
		}

		// This cast sits outside the try, so a ClassCastException from data that is not a DBObject
		// array leaves save and reaches the caller.
		DBObject[] dbObjList = (DBObject[]) data;

		if (dbObjList == null || dbObjList.length <= 0) {
			return;
		}

		try {
			MongoService.getServiceByGDCPDBNameAndColName(colName).save(
					dbObjList);
			logger.logInfo("保存集合名称[{}]的mongo数据成功,数量[{}]", colName,
					dbObjList.length);
		}
		catch (Exception e) {
			logger.logError("保存集合名称[{}]的mongo数据出现异常 ex[{}]",
					colName, e);
			logger.logError(e);
		}
	}

}
