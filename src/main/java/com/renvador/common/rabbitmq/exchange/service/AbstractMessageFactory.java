package com.renvador.common.rabbitmq.exchange.service;

import com.renvador.common.rabbitmq.entiry.MessageExchangeEntiry;
import com.renvador.common.rabbitmq.entiry.QueueParameterEntity;
import com.renvador.common.rabbitmq.exchange.ExchangeEnum;

import org.springframework.amqp.core.Queue;

/**
 * 
 * @ClassName: AbstractMessageFactory 
 * @Description: 消息交换机工具类（抽象类） 
 *
 */
public abstract class AbstractMessageFactory extends MessageExchangeEntiry {
	/**
	 * 
	 * @Description: 创建交换机
	 * @param exchangeType 交换机类型
	 * @param exchange
	 * @return void 
	 */
	abstract public void create(ExchangeEnum exchangeType, String exchange);
	
	/**
	 * 
	 * @Description: 绑定队列
	 * @param exchangeType
	 * @param exchange 交换机名称
	 * @param routingKey 路由key（direct，topic）非必填
	 * @param queueNames
	 * @return void 
	 */
	abstract public void binding(ExchangeEnum exchangeType, String exchange, String routingKey, String... queueNames);
	
	/**
	 * 
	 * @Description: 绑定队列
	 * @param exchangeType
	 * @param exchange 交换机名称
	 * @param routingKey 路由key（direct，topic）非必填
	 * @param queues
	 * @return void 
	 */
	abstract public void binding(ExchangeEnum exchangeType, String exchange, String routingKey, Queue... queues);
	
    /**
     * 
     * @Description: 创建队列
     * @param queueName
     * @param parameter 队列参数
     * @return Queue 
     */
    abstract public Queue createQueue(String queueName, QueueParameterEntity parameter);
}
