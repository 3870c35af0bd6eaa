/*
 * Flushes the buffered documents for one collection. write converts the batch to an array and puts
 * one Mongo pack, tagged with this buffer's key, on ArchivePackQueue.
 */
package com.renvador.archive.buffmgr;

import com.renvador.archive.pack.ArchivePackQueue;
import com.renvador.archive.pack.ArchivePackofMongoBuffData;
import com.mongodb.DBObject;

import java.util.List;

/**
 * mongo 缓存: 保存一个 key(集合名称)的文档, 写出时打包放入 ArchivePackQueue。
 */
public class DataMongoBuff extends DataListBuff<DBObject> {

	public DataMongoBuff(String key) {
		super(key);
	}

	@Override
	protected void write(List<DBObject> dataList) {
		DBObject[] data = dataList.toArray(new DBObject[dataList.size()]);
		ArchivePackQueue.getInstance().putq(ArchivePackofMongoBuffData.createInstance(data, getKey()));
	}
}
