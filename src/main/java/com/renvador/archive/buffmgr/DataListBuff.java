/*
 * Buffers items for one key under the instance lock and flushes them as a batch. addData appends
 * an item and stamps the write time. write(boolean) copies the buffer, clears it, and hands the
 * copy to the subclass.
 */
package com.renvador.archive.buffmgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 按条缓存的 DataBuff: 保存一个 key 的数据, 写出时取出全部数据交给子类。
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

	@Override
	public synchronized void write(boolean force) throws Exception {
		setWriteTime(new Date());
		// 没有数据，什么都不要做
		if (dataList_.isEmpty()) {
			return;
		}
		// The subclass gets its own copy, so the buffer can be cleared and refilled independently
		// of it.
		List<T> data = new ArrayList<T>(dataList_);
		dataList_.clear();
		write(data);
	}

	/**
	 * 写出取出的数据
	 */
	protected abstract void write(List<T> data) throws Exception;
}
