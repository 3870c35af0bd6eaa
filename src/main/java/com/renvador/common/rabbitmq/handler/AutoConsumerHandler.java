package com.renvador.common.rabbitmq.handler;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.rpc.msgpck.MsgPackage;
import com.renvador.svc.rpc.msgpck.MsgPacker;
import com.rabbitmq.client.Channel;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.ChannelAwareMessageListener;

/**
 * 
 * @ClassName: AutoConsumerHandler 
 * @Description: 消息队列监听处理类
 *
 */
public abstract class AutoConsumerHandler implements ChannelAwareMessageListener {
	private static SimpleLogger logger_ = new SimpleLogger(AutoConsumerHandler.class);
	
	@Override
	public void onMessage(Message message, Channel channel) throws Exception {
		// Any exception from unpacking or from handlerMessage is logged and rethrown, so the
		// container rejects the message under its acknowledge mode instead of acknowledging it.
		try {
			
			//先消费
			MsgPackage mp = MsgPacker.unpackone(message.getBody());
			// The exchange and queue passed on are taken from the delivered message's properties.
			handlerMessage(message.getMessageProperties().getReceivedExchange(), 
					message.getMessageProperties().getConsumerQueue(), 
					mp);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			logger_.logError("Message resolution exception！！");
			throw e;
		}
	}
	
	/**
	 * 
	 * @Description: 消息处理
	 * @param exchange
	 * @param queueName
	 * @param msgPackage
	 * @return void 
	 */
	protected abstract void handlerMessage(String exchange, String queueName, MsgPackage msgPackage);
	
}
