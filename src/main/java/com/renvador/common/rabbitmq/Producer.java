/*
 * Wraps a RabbitTemplate to publish either MsgPackage payloads, sent as their packed data, or
 * plain objects, leaving message conversion to the template. The overloads choose between the
 * template's default exchange and routing key, an explicit routing key, or an explicit exchange
 * and routing key.
 */
package com.renvador.common.rabbitmq;

import com.renvador.svc.rpc.msgpck.MsgPackage;

import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * RabbitMQ Producer
 *
 */
public class Producer {
	private RabbitTemplate rabbitTemplate;


	public Producer(RabbitTemplate rabbitTemplate) {
		this.rabbitTemplate = rabbitTemplate;
	}

	// Leaves the template unset.
	public Producer(String exchange) {
	}

	// Leaves the template unset.
	public Producer(String exchange, String[] queueNames, String routingKey) {
	}

	// Sends through the given template, not the one held by this producer.
	public void send(RabbitTemplate rabbitTemplate, Object object) {
		rabbitTemplate.convertAndSend(object);
	}
	
	public void send(MsgPackage msgPackage) {
		// Only the packed data is sent, not the MsgPackage itself.
		rabbitTemplate.convertAndSend(msgPackage.getPackData());
	}
	
	
	public void send(String routingKey, MsgPackage msgPackage) {
		rabbitTemplate.convertAndSend(routingKey, msgPackage.getPackData());
	}
	
	public void send(String exchange, String routingKey, MsgPackage msgPackage) {
		rabbitTemplate.convertAndSend(exchange, routingKey, msgPackage.getPackData());
	}
	
	/**
	 * A MsgPackage argument picks the more specific overload above, so only other objects reach
	 * this one.
	 */
	public void send(String exchange, String routingKey, Object object) {
		rabbitTemplate.convertAndSend(exchange, routingKey, object);
	}

}
