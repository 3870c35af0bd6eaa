package com.renvador.archive;

/**
 * 归档数据: ArchiveQueue.putq(seq, data) 交给 type 对应的处理类; dataKey 为缓存的 key, obj 为数据本身。
 */
public class ArchiveData {

	private int type;

	private String dataKey;

	private Object obj;

	public ArchiveData() {

	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
