/*
 * Keeps ChannelQueues whose send failed, keyed by queue name, until their channel can take
 * messages again. Each queue is checked at once when added, then again by a scheduled activeCheck.
 * check returns true only while the queue is valid and its channel is inactive; any false result
 * removes the queue from the map. A queue whose channel is active is handed to DespatchResendQueue
 * in that same call.
 */
package com.renvador.despatch;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.TimeScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class FailureHandleSvc {

	private static SimpleLogger logger_ = new SimpleLogger(FailureHandleSvc.class);
	private volatile static FailureHandleSvc instance_ = null;
	/**
	 * A second failure of the same queue name replaces the earlier entry.
	 */
	private ConcurrentHashMap<String, ChannelQueue> failureQueueMap;

	public static FailureHandleSvc getInstance() {
		if (instance_ == null) {
			synchronized (DespatchHandleQueue.class) {
				if (instance_ == null) {
					instance_ = new FailureHandleSvc();
					instance_.commitScheduleTask();
				}
			}
		}
		return instance_;
	}

	private FailureHandleSvc() {
		failureQueueMap = new ConcurrentHashMap<String, ChannelQueue>();
	}

	/**
	 * 向失败处理流程中添加数据
	 * @param queue 队列
	 */
	public void addFailure(ChannelQueue queue) {
		logger_.logInfo("队列[{}]进入失败处理流程", queue.getQueueName());
		failureQueueMap.put(queue.getQueueName(), queue);
		// 立即做一次检测, 已交给重发队列或已失效的队列移出失败流程
		try {
			if (!check(queue.getQueueName())) {
				failureQueueMap.remove(queue.getQueueName());
			}
		} catch (Exception e) {
			logger_.logError("队列检测异常 {}", e);
		}
	}

	public void commitScheduleTask() {
		// Runs activeCheck with the values 60 and 60 in seconds; exceptions are logged inside run.
		TimeScheduler.instance().registerScheduledTask(new Runnable() {
			@Override
			public void run() {
				try {
					activeCheck();
				} catch (Exception e) {
					logger_.logError("通道活跃检测异常 {}", e);
					logger_.logError(e);
				}
			}
		}, 60L, 60L, TimeUnit.SECONDS);
	}

	public void activeCheck() throws Exception {
		logger_.logInfo("异常队列检测，当前流程有[{}]个异常队列 ", failureQueueMap.size());
		List<String> removelist = new ArrayList<String>();
		for (String queueName : failureQueueMap.keySet()) {
			try {
				if (!check(queueName)) {
					removelist.add(queueName);
				}
			} catch (Exception e) {
				// A queue whose check throws is also dropped from the failure map, not retried.
				removelist.add(queueName);
				logger_.logInfo("异常队列检测异常 {}", e.toString());
				logger_.logError(e);
			}
		}

		for (String queueName : removelist) {
			logger_.logInfo("从队列失败流程中移除队列[{}]", queueName);
			failureQueueMap.remove(queueName);
		}
	}

	/**
	 * 检测失败数据队列
	 * @param queueName 队列名称
	 * @return 检测结果
	 * @throws Exception 异常
	 */
	public boolean check(String queueName) throws Exception {
		logger_.logInfo("检测队列[{}]是否可以进入重发队列 ", queueName);
		boolean backflag = false;
		ChannelQueue queue = failureQueueMap.get(queueName);
		// A queue that ChannelQueueMgr reports as invalid returns false, so it leaves the map
		// without being resent.
		if (ChannelQueueMgr.getInstance().isVaild(queue.getQueueName())) {
			// 队列可以执行了
		} else {
			// 当前无效
			return false;
		}
		DespatchChannel channel = DespatchChannelMgr.getInstance().getChannel(queueName);
		logger_.logInfo("通道详情 {}", channel);
		// Active channel: the queue goes to DespatchResendQueue and false is returned, so it
		// leaves the map. Inactive channel: true keeps it for the next scheduled check.
		if (channel.isActive()) {
			// 通道可以执行了
			// 添加到重做队列
			logger_.logInfo("通道[{}]现在为活跃状态,可以添加到重发队列,当前队列深度为[{}]", channel.getChannel_id(), queue.getQSize());
			DespatchResendQueue.getInstance().putq(queue);
			// 本次检测结束,移除
			backflag = false;
		} else {
			// 通道无效
			// 忽略本次检测
			backflag = true;
		}
		if (backflag) {
			return true;
		} else {
			return false;
		}
	}

}
