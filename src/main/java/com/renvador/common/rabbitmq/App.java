/*
 * Wires a single-queue fanout setup end to end: builds a connection factory, derives an admin from
 * it, asks MessageExchange to bind one queue to a fanout exchange, then starts a consumer with
 * three concurrent listeners whose handler ignores every message.
 */
package com.renvador.common.rabbitmq;

import com.renvador.common.rabbitmq.exchange.ExchangeEnum;
import com.renvador.common.rabbitmq.exchange.MessageExchange;
import com.renvador.common.rabbitmq.handler.AutoConsumerHandler;
import com.renvador.common.rabbitmq.util.RabbitMQAdminUtil;
import com.renvador.common.rabbitmq.util.RabbitMQConnectionFactoryUtil;
import com.renvador.svc.rpc.msgpck.MsgPackage;

/**
 * 测试入口
 *
 */
public class App {
	public static void main(String[] args) {
		String ex = "fanout.exchange.test";
		String[] queueNames01 = new String[] { "fanout.rabbit.test.01" };
		RabbitMQConnectionFactoryUtil rabbitMQConnectionFactoryUtil = new RabbitMQConnectionFactoryUtil("192.168.3.201",
				5672, "guest", "guest");
		RabbitMQAdminUtil rabbitMQAdminUtil = new RabbitMQAdminUtil(rabbitMQConnectionFactoryUtil.getConnectionFactory());
		MessageExchange messageExchange = new MessageExchange(rabbitMQAdminUtil.getRabbitAdmin());
		// The routing key is null because a fanout exchange ignores routing keys when delivering.
		messageExchange.binding(ExchangeEnum.FANOUT, ex, null, queueNames01);
		Consumer consumer01 = new Consumer(rabbitMQConnectionFactoryUtil.getConnectionFactory(),
				rabbitMQAdminUtil.getRabbitAdmin(), 3, queueNames01);
		consumer01.setAutoConsumerHandler(new AutoConsumerHandler() {
			@Override
			protected void handlerMessage(String exchange, String queueName, MsgPackage msg) {
			}
		});
		// Must come after setAutoConsumerHandler, because run reads the handler when it builds the
		// container.
		consumer01.run();
	}
}
