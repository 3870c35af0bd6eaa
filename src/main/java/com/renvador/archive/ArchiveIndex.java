/*
 * Describes where one archived record sits: its key, the file and file number that hold it, and
 * the offset and length of its data, plus a table-name string that toSQL returns. toFile renders
 * the location fields as one pipe-separated text line.
 */
package com.renvador.archive;

public class ArchiveIndex {
	
	public ArchiveIndex() {
		 
	}
	/**
	 * The two field constructors take the same five values in different orders: (key, fileName,
	 * len, offset, sn) here and (key, sn, fileName, offset, len) below. The compiler picks one by
	 * whether the second argument is a String or an int.
	 */
	public ArchiveIndex(String key, String fileName, int len, int offset,
			int sn) {
		super();
		this.key = key;
		this.fileName = fileName;
		this.len = len;
		this.offset = offset;
		this.sn = sn;
	}
	public ArchiveIndex(String key,int sn, String fileName, int offset,
			int len) {
		super();
		this.key = key;
		this.fileName = fileName;
		this.len = len;
		this.offset = offset;
		this.sn = sn;
	}
	private String key;
	private String fileName;
    /**
     * 数据消息长度
     */
	private int len;
    /**
     * 数据消息开始指针
     */
	private int offset;
	/**
	 * 文件编号
	 */
	private int sn;
	public String sql = "pcpp_rt_traveldata_i";

	public String toSQL() {
		return sql;
	}

	/**
	 * For key "a", fileName "data1", len 10, offset 0 and sn 3, this yields
	 * key=a|fileName=data1|len=10|offset=0|sn=3 followed by a newline; a null key or fileName
	 * appears as the text null.
	 */
	public String toFile() {
		StringBuilder sb = new StringBuilder("key=")
				.append(key)
				.append("|fileName=")
				.append(fileName)
				.append("|len=")
				.append(len)
				.append("|offset=").append(offset)
				.append("|sn=").append(sn);
		sb.append("\n");
		return sb.toString();
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public String getSql() {
		return sql;
	}



	public void setSql(String indexSql) {
		this.sql = indexSql;
	}
	
}
