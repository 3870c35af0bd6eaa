/*
 * Runs one worker thread for ChannelQueues that FailureHandleSvc has passed on once their channel
 * became active. It sends the queue's resend list through the channel of the same name. Then, if
 * the queue is still valid, it clears the list, marks the queue scheduled and active, and returns
 * it to DespatchHandleQueue.
 */
package com.renvador.despatch;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.queue.Queue;

import java.util.List;

public class DespatchResendQueue extends Queue<ChannelQueue> {

	private static SimpleLogger logger_ = new SimpleLogger(DespatchResendQueue.class);
	private volatile static DespatchResendQueue instance_ = null;

	public static DespatchResendQueue getInstance() {
		if (instance_ == null) {
			synchronized (DespatchResendQueue.class) {
				if (instance_ == null) {
					instance_ = new DespatchResendQueue();
					instance_.start("DespatchResendQueue", 1, 10000);
				}
			}
		}
		return instance_;
	}

	private DespatchResendQueue() {

	}

	@Override
	public void svc() {
		while (true) {
			try {
				ChannelQueue queue = getq();
				logger_.logInfo("进入数据重发流程 {}",queue.getQueueName());
				queue.createResendList();
				List<DespatchMsg> msglist = queue.getResendList();
				if (msglist != null) {
					// 取出重做队列
					DespatchChannel channel = DespatchChannelMgr.getInstance().getChannel(queue.getQueueName());
					int loopNum = msglist.size();
					logger_.logInfo("重发数据量 {}",loopNum);
					// The loop stops at the first null entry or the first send that throws; in
					// both cases a valid queue is still returned to DespatchHandleQueue below.
					for (int i = 0; i < loopNum; i++) {
						DespatchMsg msg = msglist.get(i);
						if (msg == null) {
							break;
						} else {
							try {
								channel.send(msg);
							} catch (Exception e) {
								logger_.logError("重发消息失败{} {} {}",queue.getQueueName(),msg.getMsgTag(),e);
								logger_.logError(e);
								break;
							}
						}
					}
				}
				
				// An invalid queue is dropped here and not put back anywhere.
				if(ChannelQueueMgr.getInstance().isVaild(queue.getQueueName())) {
					queue.cleanResendList();
					logger_.logDebug("重新放回分发队列 {}",queue.getQueueName());
					queue.setSchedule(true);
					queue.setActive(true);
					//重新放回分发队列
					DespatchHandleQueue.getInstance().putq(queue);
				}else {
					//通道失效，队列已从管理器中移除，不再重发
					logger_.logInfo("通道已失效，放弃重发 {}",queue.getQueueName());
				}

			} catch (Exception e) {
				logger_.logError("分发服务异常 {}", e);
				logger_.logError(e);
			}
		}
	}
}
