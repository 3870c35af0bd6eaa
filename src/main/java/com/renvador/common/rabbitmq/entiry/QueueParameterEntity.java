/*
 * Settings bean for declaring a queue, read by MessageExchange.createQueue. Binding by queue names
 * uses a fresh instance, so those queues always get the defaults.
 */
package com.renvador.common.rabbitmq.entiry;

import java.util.Map;

/**
 * 队列参数, 默认为持久化队列，非独占队列，不自动删除
 */
public class QueueParameterEntity {

	private boolean durable = true;
	private boolean exclusive = false;
	private boolean autoDelete = false;
	/**
	 * Optional extra queue arguments, passed to the Queue constructor as given; null unless set.
	 */
	private Map<String, Object> arguments;

	public boolean isDurable() {
		return durable;
	}

	public void setDurable(boolean durable) {
		this.durable = durable;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public boolean isAutoDelete() {
		return autoDelete;
	}

	public void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}

	public Map<String, Object> getArguments() {
		return arguments;
	}

	public void setArguments(Map<String, Object> arguments) {
		this.arguments = arguments;
	}
}
