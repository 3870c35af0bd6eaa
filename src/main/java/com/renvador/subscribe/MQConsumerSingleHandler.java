/*
 * Routes each message to SubscribeMgr by the exchange it came from, so one consumer can serve the
 * queues of several data tags.
 */
package com.renvador.subscribe;

import com.renvador.common.rabbitmq.handler.AutoConsumerHandler;
import com.renvador.svc.rpc.msgpck.MsgPackage;

public class MQConsumerSingleHandler extends AutoConsumerHandler{

	@Override
	protected void handlerMessage(String exchange, String queueName, MsgPackage msg) {

	
		//通过这里的消息， 可以指定数据的消费目的和数据处理对象
		SubscribeMgr.getInstance().doHandle(exchange, msg);
	}

	
	
	
	
}
