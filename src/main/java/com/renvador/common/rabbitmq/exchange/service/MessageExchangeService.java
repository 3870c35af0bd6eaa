package com.renvador.common.rabbitmq.exchange.service;

import com.renvador.common.rabbitmq.entiry.MessageExchangeEntiry;

import org.springframework.amqp.core.Queue;

/**
 * 
 * @ClassName: MessageExchangeService 
 * @Description: 消息交换机服务类
 *
 */
public abstract class MessageExchangeService extends MessageExchangeEntiry {
	
	/**
	 * 
	 * @Description: 必须创建交换机
	 * @return void 
	 */
	public abstract void createExchange();
	
	/**
	 * 
	 * @Description: 绑定交换机
	 * @return void 
	 */
	public abstract void binding();
	
	
	/**
	 * Overload of binding() that takes Queue objects, such as those returned by createQueue.
	 */
	public abstract void binding(Queue... queues);

	/**
	 * 
	 * @Description: 创建队列
	 * @param q 队列名称
	 * @return Queue 
	 */
	protected Queue createQueue(String q) {
		//默认为持久化队列，非独占队列，不自动删除 
		Queue queue = new Queue(q);
		
		//创建队列
		getRabbitAdmin().declareQueue(queue);
		
		// The broker rejects redeclaring an existing queue with different properties, so a name
		// already in use with other settings fails.
		return queue;
	}
}
