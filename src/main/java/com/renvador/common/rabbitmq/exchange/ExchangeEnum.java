/*
 * Selects the kind of exchange MessageExchange declares and binds.
 */
package com.renvador.common.rabbitmq.exchange;

/**
 * 交换机类型
 */
public enum ExchangeEnum {
	FANOUT, DIRECT, TOPIC
}
