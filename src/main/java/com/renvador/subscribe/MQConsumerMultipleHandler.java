/*
 * Feeds messages from a consumer bound to one data tag's queue into SubscribeMgr, routing by the
 * tag given at construction rather than by the exchange the message arrived on.
 */
package com.renvador.subscribe;

import com.renvador.common.rabbitmq.handler.AutoConsumerHandler;
import com.renvador.svc.rpc.msgpck.MsgPackage;

public class MQConsumerMultipleHandler extends AutoConsumerHandler{

	/**
	 * SubscribeMgr sets this to the exchange name, which is also the data tag.
	 */
	String dataTag;
	
	public MQConsumerMultipleHandler(String dataTag) {
		this.dataTag = dataTag;
		
	}

	@Override
	protected void handlerMessage(String exchange, String queueName, MsgPackage msg) {

	
		//通过这里的消息， 可以指定数据的消费目的和数据处理对象
		SubscribeMgr.getInstance().doHandle(dataTag, msg);
	}

	public String getDataTag() {
		return dataTag;
	}

	public void setDataTag(String dataTag) {
		this.dataTag = dataTag;
	}

	
	
	
	
}
