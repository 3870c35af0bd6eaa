/*
 * Runs periodic tasks at a fixed rate on one shared scheduled thread pool. Tasks registered before
 * start wait in pending_ and are submitted once start creates the pool; later tasks are scheduled
 * at once. Every method that touches executor_ or pending_ holds the instance lock.
 */
package com.renvador.common.util;

import com.renvador.common.logger.SimpleLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务调度器。start 之前注册的任务保存下来，在 start 时提交。
 */
public class TimeScheduler {
	private static SimpleLogger logger_ = new SimpleLogger(TimeScheduler.class);

	private static final TimeScheduler instance_ = new TimeScheduler();

	private ScheduledExecutorService executor_ = null;

	/**
	 * Each entry is {task, delay, period, unit}, the order start reads them back in.
	 */
	private final List<Object[]> pending_ = new ArrayList<Object[]>();

	private TimeScheduler() {

	}

	public static TimeScheduler instance() {
		return instance_;
	}

	/**
	 * A second start keeps the running scheduler.
	 */
	public synchronized void start(int threads) {
		if (executor_ != null) {
			return;
		}
		logger_.logInfo("启动定时器, 线程数: {}", threads);
		executor_ = Executors.newScheduledThreadPool(threads < 1 ? 1 : threads);
		for (Object[] task : pending_) {
			// Delays and periods were stored as boxed Longs, so these casts match what
			// registerScheduledTask put in.
			schedule((Runnable) task[0], (Long) task[1], (Long) task[2], (TimeUnit) task[3]);
		}
		pending_.clear();
	}

	public synchronized void registerScheduledTask(Runnable task, long delay, long period, TimeUnit unit) {
		if (executor_ == null) {
			pending_.add(new Object[] { task, delay, period, unit });
			return;
		}
		schedule(task, delay, period, unit);
	}

	private void schedule(final Runnable task, long delay, long period, TimeUnit unit) {
		// An exception would cancel a periodic task, so it is logged here.
		executor_.scheduleAtFixedRate(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					logger_.logError("定时任务异常 {}", e);
				}
			}
		}, delay, period, unit);
	}
}
