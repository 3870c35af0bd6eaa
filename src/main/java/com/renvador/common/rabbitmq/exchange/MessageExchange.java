/*
 * Declares exchanges, queues and bindings through the inherited RabbitAdmin. create only declares
 * the exchange. Each binding call declares the exchange again before binding, and the name-based
 * binding first declares each queue with default parameters. RabbitMQ leaves an existing exchange
 * or queue unchanged when it is redeclared with the same settings, so repeating these calls is
 * harmless.
 */
package com.renvador.common.rabbitmq.exchange;

import com.renvador.common.rabbitmq.entiry.QueueParameterEntity;
import com.renvador.common.rabbitmq.exchange.service.AbstractMessageFactory;

import org.springframework.amqp.core.AbstractExchange;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitAdmin;

/**
 * 消息交换机工具类: 交换机持久化、不自动删除, 队列持久化、非独占、不自动删除, 与 RabbitMQAdminUtil 的声明一致
 */
public class MessageExchange extends AbstractMessageFactory {

	public MessageExchange(RabbitAdmin rabbitAdmin) {
		setRabbitAdmin(rabbitAdmin);
	}

	@Override
	public void create(ExchangeEnum exchangeType, String exchange) {
		declareExchange(exchangeType, exchange);
	}

	@Override
	public void binding(ExchangeEnum exchangeType, String exchange, String routingKey, String... queueNames) {
		Queue[] queues = new Queue[queueNames.length];
		for (int i = 0; i < queueNames.length; i++) {
			queues[i] = createQueue(queueNames[i], new QueueParameterEntity());
		}
		binding(exchangeType, exchange, routingKey, queues);
	}

	@Override
	public void binding(ExchangeEnum exchangeType, String exchange, String routingKey, Queue... queues) {
		// The exchange is redeclared on every binding call, so binding works even when create was
		// never called.
		AbstractExchange ex = declareExchange(exchangeType, exchange);
		for (Queue queue : queues) {
			Binding binding;
			// This switch must match declareExchange's, because the cast depends on the exchange
			// class it built. For example, TOPIC with routing key order.* binds each queue to the
			// topic exchange with that pattern.
			switch (exchangeType) {
			case DIRECT:
				binding = BindingBuilder.bind(queue).to((DirectExchange) ex).with(routingKey);
				break;
			case TOPIC:
				binding = BindingBuilder.bind(queue).to((TopicExchange) ex).with(routingKey);
				break;
			default:
				// fanout 忽略路由key
				binding = BindingBuilder.bind(queue).to((FanoutExchange) ex);
			}
			getRabbitAdmin().declareBinding(binding);
		}
	}

	@Override
	public Queue createQueue(String queueName, QueueParameterEntity parameter) {
		Queue queue = new Queue(queueName, parameter.isDurable(), parameter.isExclusive(), parameter.isAutoDelete(),
				parameter.getArguments());
		getRabbitAdmin().declareQueue(queue);
		return queue;
	}

	/**
	 * FANOUT, and any other value, yields a fanout exchange; binding casts the returned object.
	 */
	private AbstractExchange declareExchange(ExchangeEnum exchangeType, String exchange) {
		AbstractExchange ex;
		switch (exchangeType) {
		case DIRECT:
			ex = new DirectExchange(exchange, true, false);
			break;
		case TOPIC:
			ex = new TopicExchange(exchange, true, false);
			break;
		default:
			ex = new FanoutExchange(exchange, true, false);
		}
		getRabbitAdmin().declareExchange(ex);
		return ex;
	}
}
