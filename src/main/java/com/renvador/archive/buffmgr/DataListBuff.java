package com.renvador.archive.buffmgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 按条缓存的 DataBuff: 保存一个 key 的数据, 由子类写出。
 */
public abstract class DataListBuff<T> extends DataBuff {

	protected List<T> dataList_ = new ArrayList<T>();

	public DataListBuff(String key) {
		setKey(key);
	}

	/**
	 * 写入数据缓存
	 * @param data
	 */
	public synchronized void addData(T data) {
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
}
