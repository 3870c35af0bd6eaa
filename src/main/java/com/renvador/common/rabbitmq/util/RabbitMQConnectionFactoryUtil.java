/*
 * Wraps one Spring CachingConnectionFactory. getInstance lazily creates a shared instance from the
 * rabbitmq.* keys, while the public constructor builds independent factories from explicit values.
 */
package com.renvador.common.rabbitmq.util;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.PropertiesUtil;
import com.renvador.common.util.StringUtil;

import java.util.Map;

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;

/**
 * RabbitMQ 连接工厂, getInstance 读取 conf/rabbitmq.properties
 */
public class RabbitMQConnectionFactoryUtil {

	private static SimpleLogger logger_ = new SimpleLogger(RabbitMQConnectionFactoryUtil.class);
	private static final String CONF_FILE = "conf/rabbitmq.properties";
	private volatile static RabbitMQConnectionFactoryUtil instance_ = null;

	private CachingConnectionFactory connectionFactory;

	public static RabbitMQConnectionFactoryUtil getInstance() {
		// Double-checked locking on the volatile instance_ builds the shared instance once. A
		// failure throws before instance_ is set, so a later call tries again.
		if (instance_ == null) {
			synchronized (RabbitMQConnectionFactoryUtil.class) {
				if (instance_ == null) {
					Map<String, String> conf = PropertiesUtil.getProperties(CONF_FILE);
					if (conf == null) {
						throw new RuntimeException("无法读取配置文件 " + CONF_FILE);
					}
					// Host and port must be present and not blank; username and password are not
					// checked and may be null.
					StringUtil.checkIsNullOrBlank(conf.get("rabbitmq.host"), "rabbitmq.host can't be null");
					StringUtil.checkIsNullOrBlank(conf.get("rabbitmq.port"), "rabbitmq.port can't be null");
					logger_.logInfo("RabbitMQ 连接 {}:{}", conf.get("rabbitmq.host"), conf.get("rabbitmq.port"));
					// A port that is not a number throws NumberFormatException.
					instance_ = new RabbitMQConnectionFactoryUtil(conf.get("rabbitmq.host"),
							Integer.parseInt(conf.get("rabbitmq.port")), conf.get("rabbitmq.username"),
							conf.get("rabbitmq.password"));
				}
			}
		}
		return instance_;
	}

	public RabbitMQConnectionFactoryUtil(String host, int port, String username, String password) {
		connectionFactory = new CachingConnectionFactory(host, port);
		connectionFactory.setUsername(username);
		connectionFactory.setPassword(password);
	}

	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}
}
