package com.renvador.archive.buffmgr;

import com.renvador.archive.pack.ArchivePackQueue;
import com.renvador.archive.pack.ArchivePackofMongoBuffData;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * mongo 缓存: 保存一个 key(集合名称)的文档, 写出时打包放入 ArchivePackQueue。
 */
public class DataMongoBuff extends DataBuff {

	private List<DBObject> dataList_ = new ArrayList<DBObject>();

	public DataMongoBuff(String key) {
		setKey(key);
	}

	/**
	 * 写入数据缓存
	 * @param data
	 */
	public synchronized void addData(DBObject data) {
		dataList_.add(data);
		setWriteTime(new Date());
	}

	@Override
	public void init() {

	}

	@Override
	public synchronized int size() {
		return dataList_.size();
	}

	@Override
	public synchronized void destory() {
		dataList_.clear();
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
