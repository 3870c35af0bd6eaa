/*
 * Plain bean with one RabbitAdmin property, which stays null until setRabbitAdmin is called.
 */
package com.renvador.common.rabbitmq.entiry;

import org.springframework.amqp.rabbit.core.RabbitAdmin;

/**
 * 消息交换机实体: 声明交换机和队列所用的 RabbitAdmin
 */
public class MessageExchangeEntiry {

	private RabbitAdmin rabbitAdmin;

	public RabbitAdmin getRabbitAdmin() {
		return rabbitAdmin;
	}

	public void setRabbitAdmin(RabbitAdmin rabbitAdmin) {
		this.rabbitAdmin = rabbitAdmin;
	}
}
