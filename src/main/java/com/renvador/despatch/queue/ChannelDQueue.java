/*
 * Unbounded double-ended queue of messages for dispatch: put stamps each message with a rising
 * serial number, get takes from the front, and putFirst pushes a message back to the front. No
 * resend list is built. A separate atomic counter tracks depth, and validateSize resyncs it to the
 * deque's real size.
 */
package com.renvador.despatch.queue;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.despatch.ChannelQueue;
import com.renvador.despatch.DespatchMsg;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ChannelDQueue extends ChannelQueue {

	private static SimpleLogger logger_ = new SimpleLogger(ChannelDQueue.class);
	private AtomicInteger qSize = new AtomicInteger(0);
	private AtomicLong index = new AtomicLong(0L);
	private ConcurrentLinkedDeque<DespatchMsg> queue = null;

	public ChannelDQueue(String qName) {
		super(qName);
		queue = new ConcurrentLinkedDeque<DespatchMsg>();
	}

	@Override
	public void validateSize() {
		int realQSize = queue.size();
		// An empty deque skips the check, so a nonzero counter is left as it is.
		if(realQSize == 0) return ;
		logger_.logInfo("Queue Depth Adjustment,Queue Depth Value:{},Recorded Value:{}", realQSize, qSize);
		if (qSize.get() != realQSize)
			qSize.set(queue.size());
	}

	@Override
	public void createResendList() {
				
	}

	
	@Override
	public boolean put(DespatchMsg msg) {
		if (msg == null) {
			return false;
		}
		// Serial numbers start at 1 and rise by one per non-null message, shared by all producers
		// through the atomic counter.
		msg.setMsgSN(index.incrementAndGet());
		if (queue.offer(msg)) {
			qSize.incrementAndGet();
			totalMsgReceive.incrementAndGet();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean putFirst(DespatchMsg msg) {
		if (queue.offerFirst(msg)) {
			totalSend.decrementAndGet();
			qSize.incrementAndGet();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public DespatchMsg get() {
		DespatchMsg msg = queue.poll();
		if (msg != null) {
			totalSend.incrementAndGet();
			qSize.decrementAndGet();
		}
		return msg;
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	public int getQSize() {
		return queue.size();
	}

}
