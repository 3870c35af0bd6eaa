package com.renvador.despatch;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.CircularQueue;
import com.renvador.common.util.TimeScheduler;
import com.renvador.despatch.queue.ChannelCQueue;
import com.renvador.despatch.queue.ChannelDQueue;
import com.renvador.despatch.subscribe.ChannelItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ChannelQueueMgr {
	
	private static SimpleLogger logger_ = new SimpleLogger(ChannelQueueMgr.class);
	// 队列类型定义
	
	/**
	 * CIRCULAR_QUEUE类型的队列，使用环形队列 new ChannelCQueue(channel.getChannelName());
	 */
	public final static int CIRCULAR_QUEUE = 1;
	
	/**
	 * FIFO_DQUEUE类型的队列，使用双向队列 new ChannelDQueue(channel.getChannelName());
	 */
	public final static int FIFO_DQUEUE = 2;
	
	/*
	 * all queue
	 */
	private  ConcurrentHashMap<String,ChannelQueue> queueMap_ = new ConcurrentHashMap<String,ChannelQueue>();
	
	/*
	 * all response sn of send for channel 
	 */
	private ConcurrentHashMap<String,CircularQueue<Long>> responseMap_ = new ConcurrentHashMap<String,CircularQueue<Long>>();
	
	private ConcurrentHashMap<String,ChannelQueueState> queueState_ = new ConcurrentHashMap<String, ChannelQueueState>();
	
	public final int QUEUE_INVAILD_TIMEOUT = 5 * 60 * 1000;//ms
	

	
	private static volatile ChannelQueueMgr instance_ = null;

	private int  queueType = CIRCULAR_QUEUE;
	/**
	 * get the instance
	 * @return the instance of the class 
	 */
	public static ChannelQueueMgr getInstance(){
	
		// The volatile field and the second null check inside the lock ensure only one instance is
		// built and its maintenance task is registered once.
		if(instance_ == null){
			synchronized(ChannelQueueMgr.class){
				if(instance_ == null){
					instance_ = new ChannelQueueMgr();
					instance_.commitScheduleTask();
				}
			}
		}
		return instance_;
	}
	
	private ChannelQueueMgr(){
	}

	public void register(ChannelQueue queue) {
		// If the name is already registered, the existing queue, response buffer and state are
		// kept and the passed queue is not stored.
		if(queueMap_.containsKey(queue.getQueueName())){
			logger_.logInfo("通道[{}]已存在，保留原有队列", queue.getQueueName());
			// do nothing here
		}else{
			// Each channel's response buffer is created with MAX_MSG_ALLOW_FOR_RESEND (10000) as
			// its size argument.
			responseMap_.put(queue.getQueueName(), new CircularQueue<Long>(ChannelQueue.MAX_MSG_ALLOW_FOR_RESEND));
			queueMap_.put(queue.getQueueName() , queue);
			//在注册队列后设置队列可用状态
			queueState_.put(queue.getQueueName(), new ChannelQueueState());
		}
	}
	
	public void unregister(ChannelQueue queue) {
		unregister(queue.getQueueName());
	}
	
	public void unregister(String queueName) {
		if(queueMap_.containsKey(queueName)){
			logger_.logInfo("通道[{}]已存在，移除队列", queueName);
			// The state entry is kept but marked invalid with the current time, so isVaild returns
			// false and queueMaintain removes it once QUEUE_INVAILD_TIMEOUT has passed.
			queueMap_.remove(queueName);
			responseMap_.remove(queueName);
			//移除队列后，设置为不可用
			queueState_.get(queueName).setVaild(false).setUpdateTime(System.currentTimeMillis());
		}else{
			// do nothing here
			logger_.logInfo("通道[{}]不存在，不进行任何操作", queueName);
		}
	}
	
	/*
	 * add sn to response queue
	 * @param channel_id the channel get the response
	 * @param sn of response 
	 */
	public void addToResponseQueue(String channel_id , Long sn){
		// Sequence numbers for channels without a registered response buffer are dropped silently.
		CircularQueue<Long> responses = responseMap_.get(channel_id);
		if(responses != null){
			responses.enqueue(sn);
		}
	}

	/*
	 * return the response sn list of the channel
	 * @param queuename name of the response queue
	 * 
	 */
	public Iterable<Long> getResponseList(String queuename) {
		if(responseMap_.containsKey(queuename))
			return responseMap_.get(queuename);
		else
			return null;
	}

	public synchronized void addToQueue(ChannelItem channel, DespatchMsg msg) {
		ChannelQueue queue = queueMap_.get( channel.getChannelName());
		if (queue == null) {
			logger_.logInfo("队列[{}]不存在，创建新的队列", channel.getChannelName());
			switch(queueType){
			case CIRCULAR_QUEUE:
				logger_.logInfo("队列配置类型为{}" + ",[CIRCULAR_QUEUE]，创建环形队列", queueType);
				queue = new ChannelCQueue(channel.getChannelName());
				break;
			case FIFO_DQUEUE:
				logger_.logInfo("队列配置类型为{}" + ",[FIFO_DQUEUE]，创建双向队列", queueType);
				queue = new ChannelDQueue(channel.getChannelName());
				break;
			default:
				logger_.logInfo("使用默认类型 {}",FIFO_DQUEUE);
				break;
			}
			register(queue);
		}
		queue.put(msg);
		// The isSchedule flag stops a queue from being handed to DespatchHandleQueue again while
		// it is already scheduled; callers take turns here, so a new channel gets one queue and a
		// queue is handed over once. Inactive queues still store messages but are not scheduled.
		if(queue.isActive() && !queue.isSchedule()){
			// 队列是可用的，并且没有加入调度，需要加入调度
			queue.setSchedule(true);
			DespatchHandleQueue.getInstance().putq(queue);
		}
	}
	
	public boolean isVaild(String queueName){
		ChannelQueueState state = queueState_.get(queueName);
		if(state != null){
			return state.isVaild();
		}
		return false;
	}
	
	public void commitScheduleTask(){
		//队列维护调度任务，10秒后启动，每30秒一次
		TimeScheduler.instance().registerScheduledTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					queueMaintain();
				} catch (Exception e) {
					logger_.logError("通道队列维护异常 {}",e);
					logger_.logError(e);
				}
			}
		}, 10, 30, TimeUnit.SECONDS);
	}
	
	/**
	 * 通道队列维护 
	 */
	public void queueMaintain(){
		// ConcurrentHashMap allows entries to be removed while its entry set is being iterated.
		for(Map.Entry<String, ChannelQueueState> queueState : queueState_.entrySet()){
			//只有不可用的状态才由当前方法管理
			if(queueState.getValue().isVaild()){
				continue;
			}
			//时间已经超过设定阀值的，则移除队列
			if(System.currentTimeMillis() - queueState.getValue().getUpdateTime() >= QUEUE_INVAILD_TIMEOUT){
				logger_.logInfo("通道队列不可用时间已超过设定阀值[{} ms],将从队列管理器中移除，所有数据将清除", QUEUE_INVAILD_TIMEOUT);
				queueMap_.remove(queueState.getKey());
				responseMap_.remove(queueState.getKey());
				queueState_.remove(queueState.getKey());
			}
		}
	}
}
