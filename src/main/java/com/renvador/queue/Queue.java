/*
 * Base of the worker queues. start records the settings and registers the queue with QueueMMLMgr
 * by name. It then starts threadNum threads named "name-index", and each one runs svc. svc pulls
 * work through getq, and producers add items with putq, even before start.
 */
package com.renvador.queue;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.mml.MMLChannel;
import com.renvador.queue.stats.QueueStatus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 工作队列: start 启动 threads 个线程执行 svc(), svc 通过 getq() 取数据。putq 在 start 之前也可以使用。
 */
public abstract class Queue<T> implements Queue_I {
	private static SimpleLogger logger_ = new SimpleLogger(Queue.class);

	/**
	 * Unbounded, so putq never blocks or refuses; in this class depth_ is only stored and reported
	 * in status.
	 */
	private BlockingQueue<T> queue_ = new LinkedBlockingQueue<T>();

	/** 当前工作线程的序号 */
	protected static final ThreadLocal<Integer> workerIndex_ = new ThreadLocal<Integer>();

	protected String qName_;
	protected int threadNum_;
	protected int depth_;

	public abstract void svc();

	public void start(String qName, int threadNum, int depth) {
		qName_ = qName;
		threadNum_ = threadNum;
		depth_ = depth;
		QueueMMLMgr.getInstance().registerQueueMML(qName, this);
		logger_.logInfo("启动队列 {}, 线程数: {}, 深度: {}", qName, threadNum, depth);
		for (int i = 0; i < threadNum; i++) {
			final int index = i;
			new Thread(new Runnable() {
				public void run() {
					workerIndex_.set(index);
					svc();
				}
			}, qName + "-" + i).start();
		}
	}

	public T getq() {
		return take(queue_);
	}

	public void putq(T item) {
		queue_.offer(item);
	}

	protected T take(BlockingQueue<T> queue) {
		// An interrupt is logged and the wait starts over, so take only returns once it has an
		// item.
		while (true) {
			try {
				return queue.take();
			} catch (InterruptedException e) {
				logger_.logWarn("队列 {} 取数据被中断", qName_);
			}
		}
	}

	public int getQueueSize() {
		return queue_.size();
	}

	public String getqName() {
		return qName_;
	}

	public List<QueueStatus> getQueueStatus() {
		// A one-row status: the name, thread count and depth given to start, plus the current item
		// count.
		return Collections.singletonList(new QueueStatus(qName_, threadNum_, depth_, getQueueSize()));
	}

	public void dispQueue(MMLChannel ch) {
		QueueMMLMgr.writeStatus(ch, getQueueStatus());
	}
}
