/*
 * Base for queued packs: it holds an untyped payload that each subclass's save() writes out.
 */
package com.renvador.archive.pack;

/**
 * 
 * 类说明 :ArchivePackQueue 中的打包数据基类, save() 由队列线程调用
 */
public abstract class ArchivePackData {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public abstract void save();
}
