/*
 * Runs one worker thread that takes ChannelQueues off its own queue and sends a batch of each
 * queue's messages through the channel registered under the queue's name. A queue that still holds
 * messages and is still valid is put back for another batch; on a send failure it goes to
 * FailureHandleSvc instead.
 */
package com.renvador.despatch;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.queue.Queue;

public class DespatchHandleQueue extends Queue<ChannelQueue> {

	private static SimpleLogger logger_ = new SimpleLogger(DespatchHandleQueue.class);
	private volatile static DespatchHandleQueue instance_ = null;

	public static DespatchHandleQueue getInstance() {
		if (instance_ == null) {
			synchronized (DespatchHandleQueue.class) {
				if (instance_ == null) {
					instance_ = new DespatchHandleQueue();
					instance_.start("DespatchHandleQueue", 1, 10000);
				}
			}
		}
		return instance_;
	}

	private DespatchHandleQueue() {

	}

	@Override
	public void svc() {
		while (true) {
			boolean break_flag = false;
			try {
				ChannelQueue queue = getq();
				// An empty queue leaves the rotation with its schedule flag cleared.
				if (queue.isEmpty()) {
					queue.setSchedule(false);
					continue;
				}
				DespatchChannel channel = DespatchChannelMgr.getInstance().getChannel(queue.getQueueName());
				// At most getSendSize messages go per turn, so other queues get a turn between
				// batches of a busy one.
				int loopNum = queue.getSendSize();
				for (int i = 0; i < loopNum; i++) {
					DespatchMsg msg = queue.get();
					if (msg == null) {
						// empty continue
						logger_.logDebug("Null Msg , Continue");
						continue;
					} else {
						try {
							channel.send(msg);
						} catch (Exception e) {
							logger_.logError("发送消息失败{} {} {}",queue.getQueueName(),msg.getMsgTag(),e);
							logger_.logError(e);
							// The failed message goes back to the front so it is sent first next
							// time; the queue is not put back here, and FailureHandleSvc may pass
							// it straight to DespatchResendQueue if the channel still reports
							// active.
							FailureHandleSvc.getInstance().addFailure(queue);
							queue.setActive(false);
							queue.setSchedule(true);
							queue.putFirst(msg);
							break_flag = true;
							break;
						}
					}
				}
				// A queue whose name ChannelQueueMgr no longer reports as valid is simply not put
				// back.
				if (break_flag) {
					logger_.logDebug("Despatch break");
					// 不再继续分发
				} else {
					logger_.logDebug("成功向通道[{}]发送[{}]条数据,队列发送总量{},队列接收总量{}", queue.getQueueName(), loopNum, queue.getTotalMsgSend(),
							queue.getTotalMsgReceive());
					// 继续扫描出列
					if (ChannelQueueMgr.getInstance().isVaild(queue.getQueueName())) {
						// 验证通过,重新出列
						if (queue.isEmpty()) {
							// 队列为空,移除定时检测
							queue.setSchedule(false);
						} else {
							putq(queue);
						}
					}
				}

			} catch (Exception e) {
				logger_.logError("分发服务异常 {}", e);
				logger_.logError(e);
			}
		}

	}
}
