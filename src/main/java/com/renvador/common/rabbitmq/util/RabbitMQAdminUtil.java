/*
 * Declares RabbitMQ exchanges, queues and bindings through one RabbitAdmin, and hands out
 * RabbitTemplates over the same connection factory. Exchanges are durable, non-auto-delete fanouts
 * and queues are durable. binding(...) declares each queue and the fanout exchange and then binds
 * them, so one call sets up a whole fanout topology.
 */
package com.renvador.common.rabbitmq.util;

import java.util.Arrays;
import java.util.List;

import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * 
 * @ClassName: RabbitMQAdminUtil 
 * @Description: RabbitMQ工具类
 *
 */
public class RabbitMQAdminUtil {
	
    private RabbitTemplate rabbitTemplate;
    /**
     * One per instance, so declarations go to this instance's connection factory.
     */
    private RabbitAdmin rabbitAdmin;
    private ConnectionFactory connectionFactory ;
    
    public RabbitMQAdminUtil(ConnectionFactory connectionFactory) {
        if (null == getRabbitAdmin()) {
            rabbitAdmin = new RabbitAdmin(connectionFactory);
        }
        this.connectionFactory = connectionFactory ;
    }

    /**
     * 
     * @Description: 创建fanout交换模式
     * @param exchange
     * @return FanoutExchange 
     */
    public FanoutExchange createFanoutExchange(String exchange) {
        FanoutExchange fanoutExchange = new FanoutExchange(exchange, true, false);  //持久化 不自动删除
        rabbitAdmin.declareExchange(fanoutExchange);
        return fanoutExchange;
    }

    /**
     * 
     * @Description: 创建队列
     * @param queueName
     * @return Queue 
     */
    public Queue createQueue(String queueName) {
        Queue queue = new Queue(queueName, true);
        rabbitAdmin.declareQueue(queue);
        return queue;
    }

    /**
     * Redeclares the exchange once for each queue: for names a and b the order is queue a,
     * exchange, binding, then queue b, exchange, binding. An empty array declares nothing.
     */
    public void binding(String exchange, String... queueNames) {
        if (queueNames.length > 0) {
            List<String> qs = Arrays.asList(queueNames);
            qs.forEach(q -> {
                rabbitAdmin.declareBinding(
                        BindingBuilder.bind(createQueue(q)).to(createFanoutExchange(exchange)));
            });
        }
    }

    /**
     * Only the first call creates and caches the template; later calls return that same template
     * and ignore both arguments.
     */
    public RabbitTemplate getRabbitTemplate(String exchange, ConnectionFactory connectionFactory) {
        if (null == rabbitTemplate) {
            rabbitTemplate = new RabbitTemplate(connectionFactory);
            rabbitTemplate.setExchange(exchange);
        }
        return rabbitTemplate;
    }
    
    /**
     * Builds a new template with no exchange set on every call, and replaces the one cached for
     * the two-argument method.
     */
    public RabbitTemplate getRabbitTemplate() {
        return rabbitTemplate=new RabbitTemplate(connectionFactory);
    }
    
    public RabbitAdmin getRabbitAdmin() {
        return rabbitAdmin;
    }
}
