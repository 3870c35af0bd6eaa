package com.renvador.archive.buffmgr;

import com.renvador.archive.pack.ArchivePackQueue;
import com.renvador.archive.pack.ArchivePackofMongoBuffData;
import com.mongodb.DBObject;

import java.util.Date;

/**
 * mongo 缓存: 保存一个 key(集合名称)的文档, 写出时打包放入 ArchivePackQueue。
 */
public class DataMongoBuff extends DataListBuff<DBObject> {

	public DataMongoBuff(String key) {
		super(key);
	}

	@Override
	public synchronized void write(boolean force) throws Exception {
		setWriteTime(new Date());
		// 没有数据，什么都不要做
		if (dataList_.isEmpty()) {
			return;
		}
		DBObject[] data = dataList_.toArray(new DBObject[dataList_.size()]);
		dataList_.clear();
		ArchivePackQueue.getInstance().putq(ArchivePackofMongoBuffData.createInstance(data, getKey()));
	}
}
