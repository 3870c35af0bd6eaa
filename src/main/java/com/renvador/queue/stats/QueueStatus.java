/*
 * Status of one queue that QueueMMLMgr writes as a table row: name, worker threads, configured
 * depth, and the item count taken when the row was built.
 */
package com.renvador.queue.stats;

/**
 * 队列状态: 名称, 线程数, 深度, 当前长度
 */
public class QueueStatus {
	private String qName;
	private int threadNum;
	private int depth;
	private int size;

	public QueueStatus(String qName, int threadNum, int depth, int size) {
		this.qName = qName;
		this.threadNum = threadNum;
		this.depth = depth;
		this.size = size;
	}

	public String getqName() {
		return qName;
	}

	public int getThreadNum() {
		return threadNum;
	}

	public int getDepth() {
		return depth;
	}

	public int getSize() {
		return size;
	}
}
