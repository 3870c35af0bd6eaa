/*
 * Spring AMQP listener container that is set up by its four-argument constructor, which passes the
 * connection factory to the parent and sets the queue names and concurrent consumer count there.
 * Its start() calls doStart() directly. The exchange, queue names, consumer count and factory are
 * also kept in this class's own private fields.
 */
package com.renvador.common.rabbitmq.listener;

import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;

/**
 * 
 * @ClassName: ConsumerSimpleMessageListenerContainer 
 * @Description: 子类实现手动启动
 *
 */
public class ConsumerSimpleMessageListenerContainer extends
		SimpleMessageListenerContainer {
	
	private String exchange;
	private String[] queueNames;
	private int consumerCount;
	private ConnectionFactory connectionFactory;
	
	/**
	 * Leaves all four fields unset (null and zero), and gives the parent no connection factory or
	 * queue names.
	 */
	public ConsumerSimpleMessageListenerContainer() {
		super();
	}
	
	public ConsumerSimpleMessageListenerContainer(String exchange, String[] queueNames, int consumerCount, ConnectionFactory connectionFactory) {
		super(connectionFactory);
		this.connectionFactory = connectionFactory;
		this.consumerCount = consumerCount;
		this.exchange = exchange;
		this.queueNames = queueNames;
		setQueueNames(queueNames);
		setConcurrentConsumers(consumerCount);
	}
	
	/**
	 * Overrides start() to call doStart() directly. An exception is printed and rethrown, so the
	 * caller learns that starting failed.
	 */
	public void start() {
		
		try {
			super.doStart();
		} catch (Exception e) {
			e.printStackTrace();
			throw convertRabbitAccessException(e);
		}
	}
}
