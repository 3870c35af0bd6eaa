/*
 * Base for a data consumer that buffers MsgPackage items in its own queue and processes them in
 * svc. SubscribeMgr.doHandle adds copies with putq. start registers the queue under the name,
 * thread count and length given to the constructor, and isStart reports whether that registration
 * exists.
 */
package com.renvador.subscribe;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.queue.Queue;
import com.renvador.queue.QueueMMLMgr;
import com.renvador.svc.rpc.msgpck.MsgPackage;

/**
 * 数据消费对象
 *
 */
public abstract class SubscribeHandler extends Queue<MsgPackage> {

	public final SimpleLogger logger_ = new SimpleLogger(getClass());
	
	private String queueName;
	private int queueLength;
	private int threadNum;
	
	public SubscribeHandler(String queueName, int threadNum, int queueLength) {
		super();
		this.queueLength = queueLength;
		this.queueName = queueName;
		this.threadNum = threadNum;
	}

	@Override
	public void svc() {
		
		while(true){
			logger_.logInfo("从handler内部队列中获取数据, 队列的长度为:[{}]", this.getQueueSize());
			MsgPackage msg = getq();
			// Catching each message's failure keeps the endless loop running after doHandle
			// throws.
			try {
				
			this.doHandle(msg);
			}catch (Exception e) {
				logger_.logError("HANDLER ERROR {} ",e);
				logger_.logError(e);
			}
		}
		
	}

	public abstract boolean isSupport(MsgPackage key);
	public abstract void doHandle(MsgPackage key);

	
	public boolean isStart(){
		return QueueMMLMgr.getInstance().isRegisterQueueMML(getqName());
	}
	
	
	public void start() {
		super.start(queueName, threadNum, queueLength);
	}
	
	
}
