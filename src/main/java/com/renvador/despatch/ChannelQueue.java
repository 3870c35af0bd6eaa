package com.renvador.despatch;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ChannelQueue {
	// queue name
	public String queueName;
	// total msg receive
	public AtomicLong totalMsgReceive = new AtomicLong(0);
	// total msg send
	public AtomicLong totalSend = new AtomicLong(0);
	
	/**
	 * Stays null until a subclass's createResendList runs, and cleanResendList sets it back to
	 * null, so callers of getResendList must handle null.
	 */
	public List<DespatchMsg> resends = null;
	
	// 定义最多 1000 条数据一次性发送
	public static final int MAX_MSG_ALLOW_FOR_ONE_SEND_OPERATION = 1000;
	// 定义最多 10000 条数据重发队列
	public static final int MAX_MSG_ALLOW_FOR_RESEND = 10000;
	// 加入调度
	private boolean isSchedule = false;
	
	private boolean isActive = true;
	
	public ChannelQueue(String qName){
		this.queueName = qName;
	}
	
	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	// put msg to queue
	public abstract boolean put(DespatchMsg msg);
	// put first
	public abstract boolean putFirst(DespatchMsg msg);
	// get msg from queue
	public abstract DespatchMsg get();
	// get the resend list
	public List<DespatchMsg> getResendList(){
		return resends;
	}
	// clean up the resend list
	public void cleanResendList(){
		if(resends != null){
			resends.clear();
			resends = null;
		}
	}
	
	public abstract void createResendList();
	
	// validate the queue size
	public abstract void validateSize();
	
	/**
	 * Returns how many messages to take in one pass, capped at 1000. For example, 2500 queued
	 * gives 1000, and 300 queued gives 300.
	 */
	public final int getSendSize (){
		int size = getQSize();
		// A zero size triggers validateSize, but the value returned is still the size read before
		// that check.
		if(size == 0){
			//如果队列大小返回为0，则进行一次验证
			validateSize();
		}
		// 每次最多返回1000条
		return size > MAX_MSG_ALLOW_FOR_ONE_SEND_OPERATION ? MAX_MSG_ALLOW_FOR_ONE_SEND_OPERATION : size;
	}
	
	public abstract int getQSize();
	
	public abstract boolean isEmpty();
	// get the total msg receive
	public long getTotalMsgReceive(){
		return totalMsgReceive.get();
	}
	// get the total msg send
	public long getTotalMsgSend(){
		return totalSend.get();
	}
	
	
	public boolean isSchedule() {
		return isSchedule;
	}

	public void setSchedule(boolean isSchedule) {
		this.isSchedule = isSchedule;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
}
