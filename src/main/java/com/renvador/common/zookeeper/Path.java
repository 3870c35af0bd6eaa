/*
 * All three strings start null and are set independently through setters. The class never joins
 * parent and current into a full path, so callers must do that.
 */
package com.renvador.common.zookeeper;

/**
 * 一个 ZooKeeper 子节点: 父路径, 节点名和节点数据
 */
public class Path {
	private String parent;
	private String current;
	private String currentData;

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public String getCurrentData() {
		return currentData;
	}

	public void setCurrentData(String currentData) {
		this.currentData = currentData;
	}
}
