/*
 * Singleton registry of started queues, keyed by name, that writes their status as a table to an
 * MML channel. Queue.start registers each queue. dispQueue gathers every registered queue's rows
 * and hands them to writeStatus, which Queue.dispQueue also uses for a single queue.
 */
package com.renvador.queue;

import com.renvador.common.mml.MMLChannel;
import com.renvador.common.mml.MMLRetCodeMgr;
import com.renvador.queue.stats.QueueStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * 已启动队列的注册表, 按队列名称
 */
public class QueueMMLMgr {
	private static final QueueMMLMgr instance_ = new QueueMMLMgr();

	/**
	 * A sorted map: dispQueue lists queues in name order, and registering a name again replaces
	 * the earlier queue.
	 */
	private Map<String, Queue_I> queueMap_ = new ConcurrentSkipListMap<String, Queue_I>();

	private QueueMMLMgr() {

	}

	public static QueueMMLMgr getInstance() {
		return instance_;
	}

	public void registerQueueMML(String qName, Queue_I queue) {
		queueMap_.put(qName, queue);
	}

	public boolean isRegisterQueueMML(String qName) {
		// ConcurrentSkipListMap rejects a null key with NullPointerException, so null is answered
		// false first.
		return qName != null && queueMap_.containsKey(qName);
	}

	/**
	 * 显示所有已注册队列的状态
	 */
	public void dispQueue(MMLChannel ch) {
		List<QueueStatus> list = new ArrayList<QueueStatus>();
		for (Queue_I queue : queueMap_.values()) {
			list.addAll(queue.getQueueStatus());
		}
		writeStatus(ch, list);
	}

	/**
	 * The channel is filled in a fixed order: result, then column headers, then open, one row per
	 * status, and close.
	 */
	static void writeStatus(MMLChannel ch, List<QueueStatus> list) {
		ch.setResult(MMLRetCodeMgr.RET_CODE_SUCCESS, "");
		ch.addColName("Queue Name", 30, true);
		ch.addColName("Thread Num", 10, true);
		ch.addColName("Depth", 10, true);
		ch.addColName("Size", 10, true);
		ch.openChannel();
		for (QueueStatus status : list) {
			ch.writeTable(status.getqName(), status.getThreadNum(), status.getDepth(), status.getSize());
		}
		ch.closeChannel();
	}
}
