/*
 * Message queue for response mode, backed by a ring of MAX_QUEUE_SIZE slots; put always reports
 * success. createResendList walks slots backwards from the ring head and gathers messages whose
 * slot index is missing from the response list that ChannelQueueMgr holds for this queue name. get
 * and putFirst move the ring's dequeue position forward and back, keeping totalSend in step.
 */
package com.renvador.despatch.queue;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.despatch.ChannelQueue;
import com.renvador.despatch.ChannelQueueMgr;
import com.renvador.despatch.DespatchMsg;

import java.util.ArrayList;
import java.util.Iterator;

/// 针对于响应模式的环形消息队列
public class ChannelCQueue extends ChannelQueue {

	private static SimpleLogger logger_ = new SimpleLogger(ChannelCQueue.class);
	public static final int MAX_QUEUE_SIZE = 100000;
	CircularMsgQueue queue = new CircularMsgQueue(MAX_QUEUE_SIZE);

	public ChannelCQueue(String qName) {
		super(qName);
	}

	@Override
	public void validateSize() { // 环形队列不做深度校验
	}

	@Override
	public void createResendList() {
		resends = new ArrayList<>();
		ArrayList<Long> baseList = new ArrayList<Long>();
		int head = queue.getHead();
		int size = queue.size();
		// Slots not taken by queued messages; at most MAX_MSG_ALLOW_FOR_RESEND of them are
		// checked.
		int uncover_size = MAX_QUEUE_SIZE - size;
		int recover_size = uncover_size > MAX_MSG_ALLOW_FOR_RESEND ? MAX_MSG_ALLOW_FOR_RESEND : uncover_size;
		for(int i=0; i<recover_size; i++) {
			// MAX_QUEUE_SIZE is added before the modulo so the index wraps instead of going
			// negative, e.g. head 2 and i 3 give 99999.
			int checkIndex = (head - i + MAX_QUEUE_SIZE) % MAX_QUEUE_SIZE;
			baseList.add((long)checkIndex);
		}
		try {
			Iterable<Long> response = ChannelQueueMgr.getInstance().getResponseList(getQueueName());
			
			// With no response list, resends stays empty and nothing is resent.
			if(response != null) {
				for(long index : baseList) {
					boolean unacknowledged = true;
					for(long res : response) {
						if(index == res) {  // 存在
							unacknowledged = false;
							break;
						}
					}
					if(unacknowledged) {
						DespatchMsg val = queue.getElement((int)index);
						if(val != null)
							resends.add(val); 	//未找到
					}
				}
			}
		}catch(Exception e) {
			// Failure is only logged; resends keeps whatever was gathered before it.
			logger_.logError("生成重发队列失败 {}", e);
		}
		
		logger_.logInfo("队列[{}]检测到需要重发的数据有[{}]条", getQueueName(), resends.size());
	}
	
	/**
	 * Standalone trace of the same wrap-around indexing on a 1000-slot ring, printing which
	 * indices have a response and which do not.
	 */
	public static void main(String[] args) {
		int max_size = 1000;
		int max_resend = 10;
		int head = 5;
		int size = 98;
		int cover_index = (head + size) % max_size;
		int uncover_size = max_size - size;
		int recover_size = uncover_size > max_resend ? max_resend : uncover_size;
		
		System.out.println(cover_index + " " + uncover_size);
		ArrayList<Integer> base = new ArrayList<Integer>();
		head --;
		for(int i=0; i<recover_size; i++) {
			int res = (head - i + max_size) % max_size;
			System.out.println(res);
			base.add(res);
		}
		System.out.println(base);
		
		int[] response = { 1, 0, 999, 998, 997, 996, 995};
		for(int res: response) {
			if(base.contains(res))
				System.out.println("Good:" + res);
		}
		
		for(int req : base) {
			boolean break_flag = false;
			for(int res: response) {
				if(req == res) {
					System.out.println("Good:" + res);
					break_flag = true;
					break;
				}
			}
			if(!break_flag) {
				System.out.println("WE NEED:" + req);
			}
		}
		System.out.println(base);
	}
	
	@Override
	public boolean put(DespatchMsg msg) {
		queue.enqueue(msg);
		totalMsgReceive.incrementAndGet();
		return true;
	}

	@Override
	public boolean putFirst(DespatchMsg msg) {
		// msg itself is not stored; the ring's last dequeue is cancelled and the send count raised
		// by get is taken back.
		queue.cancelDequeue();
		totalSend.decrementAndGet();
		return true;
	}

	@Override
	public DespatchMsg get() {
		try {
			DespatchMsg msg = queue.dequeue();
			totalSend.incrementAndGet();
			return msg;
		}catch(Exception e) {
			logger_.logError("无法获取数据 {}, {}", getQueueName(), e);
		}
		return null;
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
