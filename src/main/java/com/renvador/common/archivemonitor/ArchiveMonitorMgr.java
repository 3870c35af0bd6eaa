/*
 * Keeps one ArchiveMonitorMessage per thread name in a static concurrent map and merges each new
 * sample into that thread's entry. The key is the calling thread's name, so a sample must be
 * reported from the thread it describes. A scheduled task, started when the singleton is built,
 * logs every entry at a fixed rate.
 */
package com.renvador.common.archivemonitor;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ArchiveMonitorMgr {
	private static final ConcurrentHashMap<String, ArchiveMonitorMessage> result = new ConcurrentHashMap<String, ArchiveMonitorMessage>();

	private static final ArchiveMonitorMgr INSTANCE = new ArchiveMonitorMgr();

	private ArchiveMonitorMgr() {
		// Each call to schedualPrintMessage creates its own executor and task. Calling it again,
		// besides this call, would print every entry twice per period.
		schedualPrintMessage();
	}

	public static ArchiveMonitorMgr getInstance() {
		return INSTANCE;
	}

	private SimpleLogger logger_ = new SimpleLogger(this.getClass());

	public void schedualPrintMessage() {
		ScheduledExecutorService es = Executors.newScheduledThreadPool(1);
		// First run comes after 10 seconds, then one run every 100 seconds. The single thread of
		// this executor is never shut down in the code shown.
		es.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (result == null || result.isEmpty()) {
					return;
				}

				Set<String> keySet = result.keySet();

				if (keySet == null || keySet.isEmpty()) {
					return;
				}

				logger_.logInfo("AAAAAA------------------------start");

				// Walks a live key view of the concurrent map, so entries added while printing may
				// or may not appear. Each line shows the latest merged message for that key.
				for (String key : keySet) {
					logger_.logInfo(new StringBuilder("AAAAAA\t").append(key)
							.append("\t").append(result.get(key)).toString());
				}

				logger_.logInfo("AAAAAA------------------------end");

			}

		}, 10, 100, TimeUnit.SECONDS);

	}

	public void put(ArchiveMonitorMessage message) {
		String threadName = Thread.currentThread().getName();

		if (message == null || StringUtil.isNullOrBlank(threadName)) {
			return;
		}

		// The first sample for a thread is stored as the caller's own object, so later changes the
		// caller makes to it show up in the map.
		if (!result.containsKey(threadName)) {
			result.put(threadName, message);
		}
		else {
			ArchiveMonitorMessage oldMessage = result.get(threadName);

			if (oldMessage == null) {
				return;
			}

			// Builds a new message instead of changing the stored one. Only the four buffer fields
			// are summed, and count rises by one. For example, old write 5 and count 2 plus new
			// write 3 gives write 8 and count 3, with all stored-procedure fields 0.
			ArchiveMonitorMessage addAfterMessage = new ArchiveMonitorMessage();
			addAfterMessage.setTakeDateBuff(oldMessage.getTakeDateBuff()
					+ message.getTakeDateBuff());
			addAfterMessage.setWriteDateBuff(oldMessage.getWriteDateBuff()
					+ message.getWriteDateBuff());
			addAfterMessage.setTestIsFull(oldMessage.getTestIsFull()
					+ message.getTestIsFull());
			addAfterMessage.setWrite(oldMessage.getWrite() + message.getWrite());
			addAfterMessage.setCount(oldMessage.getCount() + 1);

			result.put(threadName, addAfterMessage);

		}
	}

	public void putOfDBProcessBuff(ArchiveMonitorMessage message) {
		String threadName = Thread.currentThread().getName();

		if (message == null || StringUtil.isNullOrBlank(threadName)) {
			return;
		}

		if (!result.containsKey(threadName)) {
			result.put(threadName, message);
		}
		else {
			ArchiveMonitorMessage oldMessage = result.get(threadName);

			if (oldMessage == null) {
				return;
			}

			// Sums only the five stored-procedure fields. The buffer fields come out 0, and count
			// falls back to its default of 1.
			ArchiveMonitorMessage addAfterMessage = new ArchiveMonitorMessage();

			addAfterMessage.setPushDataDBAmount(oldMessage
					.getPushDataDBAmount() + message.getPushDataDBAmount());

			addAfterMessage.setPushDataDBSumTime(oldMessage
					.getPushDataDBSumTime() + message.getPushDataDBSumTime());

			addAfterMessage.setProcessAmount(oldMessage.getProcessAmount()
					+ message.getProcessAmount());

			addAfterMessage.setProcessSumTime(oldMessage.getProcessSumTime()
					+ message.getProcessSumTime());

			addAfterMessage.setSaveDatasSumTime(oldMessage
					.getSaveDatasSumTime() + message.getSaveDatasSumTime());

			result.put(threadName, addAfterMessage);
		}
	}
}
