/*
 * Runs a listener container over a set of queues with a set number of concurrent consumers,
 * delivering messages to whichever handler was set last. Construct it, set an auto or manual
 * handler, then call a run method; the handler type also picks the acknowledgement mode. The first
 * constructor pairs with the no-argument run, which listens on queues already bound elsewhere. The
 * second pairs with the run taking a factory and admin utility, which binds the queues to the
 * stored exchange first.
 */
package com.renvador.common.rabbitmq;

import com.renvador.common.rabbitmq.handler.AutoConsumerHandler;
import com.renvador.common.rabbitmq.handler.ManualConsumerHandler;
import com.renvador.common.rabbitmq.listener.ConsumerSimpleMessageListenerContainer;
import com.renvador.common.rabbitmq.util.RabbitMQAdminUtil;

import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.ChannelAwareMessageListener;
import org.springframework.amqp.rabbit.core.RabbitAdmin;

/**
 * RabbitMQ Consumer
 *
 */

public class Consumer {

	private String exchange;
	private String[] queueNames;
	private String routingKey;
	/**
	 * Number of concurrent consumers the container starts; App passes 3.
	 */
	private int onOfConsumer;
	/**
	 * Holds whichever handler setter ran last, or null if neither ran; it is read only when a run
	 * method builds the container.
	 */
	private ChannelAwareMessageListener channelAwareMessageListener;
	private ConnectionFactory connectionFactory;
	private RabbitAdmin rabbitAdmin;

	public Consumer(ConnectionFactory connectionFactory, RabbitAdmin rabbitAdmin, int onOfConsumer, String... queueNames) {
		this.connectionFactory = connectionFactory;
		this.rabbitAdmin = rabbitAdmin;
		this.onOfConsumer = onOfConsumer;
		this.queueNames = queueNames;
	}

	public void run() {
		ConsumerSimpleMessageListenerContainer cmlc = new ConsumerSimpleMessageListenerContainer();
		cmlc.setConnectionFactory(connectionFactory);
		cmlc.setQueueNames(queueNames);
		cmlc.setConcurrentConsumers(onOfConsumer);
		// With mode NONE the broker counts a message as delivered once sent, so one that fails in
		// the listener is not redelivered. A ManualConsumerHandler acknowledges itself, under MANUAL.
		cmlc.setAcknowledgeMode(channelAwareMessageListener instanceof ManualConsumerHandler ? AcknowledgeMode.MANUAL : AcknowledgeMode.NONE);
		cmlc.setMessageListener(channelAwareMessageListener);
		cmlc.start();
	}

	/**
	 * Leaves connectionFactory and rabbitAdmin unset, so instances built this way need the run
	 * overload that takes a factory.
	 */
	public Consumer(String exchange, String[] queueNames, String routingKey, int onOfConsumer) {
		this.queueNames = queueNames;
		this.routingKey = routingKey;
		this.exchange = exchange;
		this.onOfConsumer = onOfConsumer;
	}


	/**
	 * Binds the queues to the exchange, then starts listening on them.
	 */
	public void run(ConnectionFactory connectionFactory, RabbitMQAdminUtil rabbitMQAdminUtil) {

		ConsumerSimpleMessageListenerContainer cmlc = new ConsumerSimpleMessageListenerContainer();
		cmlc.setConnectionFactory(connectionFactory);

		rabbitMQAdminUtil.binding(getExchange(), getQueueNames());

		cmlc.setQueueNames(getQueueNames());
		cmlc.setConcurrentConsumers(getOnOfConsumer());
		// Same choice as in run(): MANUAL only for a ManualConsumerHandler; an auto handler or a
		// null listener gets NONE, since instanceof is false for null.
		cmlc.setAcknowledgeMode(channelAwareMessageListener instanceof ManualConsumerHandler ? AcknowledgeMode.MANUAL : AcknowledgeMode.NONE);
		cmlc.setMessageListener(channelAwareMessageListener);
		cmlc.start();
	}

	public String[] getQueueNames() {
		return queueNames;
	}

	public String getExchange() {
		return exchange;
	}
	
	public int getOnOfConsumer() {
		return onOfConsumer;
	}

	/**
	 * Shares one field with setManualConsumerHandler, so calling this replaces any manual handler
	 * set earlier.
	 */
	public void setAutoConsumerHandler(AutoConsumerHandler autoConsumerHandler) {
		channelAwareMessageListener = autoConsumerHandler;
	}

	public void setManualConsumerHandler(ManualConsumerHandler manualConsumerHandler) {
		channelAwareMessageListener = manualConsumerHandler;
	}
}
