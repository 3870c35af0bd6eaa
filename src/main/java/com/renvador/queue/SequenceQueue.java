/*
 * Worker queue that gives each worker its own blocking queue and routes every item by an int key.
 * A given key always reaches the same worker, which keeps that key's items in order. Items put
 * before start wait in pending_ and are spread by key when start builds the queues.
 */
package com.renvador.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 顺序队列: 同一个 key 的数据总是交给同一个工作线程, 保证每个 key 的顺序。
 */
public abstract class SequenceQueue<T> extends Queue<T> {
	private volatile List<BlockingQueue<T>> queues_ = null;

	/** start 之前放入的数据, 按 key 在 start 时分配 */
	private final List<Object[]> pending_ = new ArrayList<Object[]>();

	@Override
	public synchronized void start(String qName, int threadNum, int depth) {
		List<BlockingQueue<T>> queues = new ArrayList<BlockingQueue<T>>();
		for (int i = 0; i < threadNum; i++) {
			queues.add(new LinkedBlockingQueue<T>());
		}
		for (Object[] item : pending_) {
			// Same routing rule as putq, so items held back before start land where later items
			// with that key go.
			queues.get(Math.abs((Integer) item[0] % threadNum)).offer((T) item[1]);
		}
		pending_.clear();
		// Published before super.start launches the workers, because their getq calls read
		// queues_.
		queues_ = queues;
		super.start(qName, threadNum, depth);
	}

	public void putq(int key, T item) {
		// Double-checked under the lock that start holds, so an item cannot slip into pending_
		// after start has drained it.
		if (queues_ == null) {
			synchronized (this) {
				if (queues_ == null) {
					pending_.add(new Object[] { key, item });
					return;
				}
			}
		}
		// Math.abs keeps negative keys in range: key -7 with 3 queues gives -7 % 3 = -1, so queue
		// 1.
		queues_.get(Math.abs(key % queues_.size())).offer(item);
	}

	/**
	 * 没有 key 的数据按其 hashCode 分配
	 */
	@Override
	public void putq(T item) {
		putq(item.hashCode(), item);
	}

	@Override
	public T getq() {
		// Each worker reads only the queue at its own workerIndex_.
		return take(queues_.get(workerIndex_.get()));
	}

	@Override
	public int getQueueSize() {
		List<BlockingQueue<T>> queues = queues_;
		// Adds items still waiting in pending_ to those in the per-worker queues.
		int size = pending_.size();
		for (int i = 0; queues != null && i < queues.size(); i++) {
			size += queues.get(i).size();
		}
		return size;
	}
}
