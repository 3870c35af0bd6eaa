package com.renvador.common.rabbitmq.handler;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.rpc.msgpck.MsgPackage;
import com.rabbitmq.client.Channel;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.ChannelAwareMessageListener;

/**
 * 
 * @ClassName: ManualConsumerHandler 
 * @Description: 手动消息队列监听处理类,处理异常时使用该类
 *
 */
public abstract class ManualConsumerHandler implements ChannelAwareMessageListener {
	
	
	private static SimpleLogger logger_ = new SimpleLogger(AutoConsumerHandler.class);

	@Override
	public void onMessage(Message message, Channel channel) throws Exception {
		
		boolean handled = false;
		logger_.logDebug("RABBITMQ 监听消息内容为：[{}]RABBITMQ 监听消息内容为：[{}]",
				message.toString());
		// A message handled successfully is acknowledged; one that failed or threw is rejected and
		// requeued. An exception from handlerMessage is printed and logged, not rethrown.
		try {
			//先消费
			handled = handlerMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			
			logger_.logError("Message resolution exception！！");
		}
		if (handled) {
			channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
		} else {
			channel.basicReject(message.getMessageProperties().getDeliveryTag(), true);
		}
	}
	
	/**
	 * 
	 * @Description: 处理异常时使用该方法，消息处理
	 * @param exchange
	 * @param queueName
	 * @param msgPackage
	 * @return boolean 是否处理成功
	 */
	protected abstract boolean handlerMessage(String exchange, String queueName, MsgPackage msgPackage);
	
	/**
	 * This is the only overload onMessage calls. The exchange, queue and MsgPackage variant is
	 * never called from this class.
	 */
	protected abstract boolean handlerMessage(Message message);


}
