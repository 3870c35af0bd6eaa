/*
 * Runs one worker thread that takes each DespatchMsg put on this queue and routes it by its tag.
 * When a subscribed tag's SubscribeItem has changed, it first refreshes channels through
 * DespatchChannelMgr. The message is then added to the ChannelQueue of every channel item, from
 * which DespatchHandleQueue sends it.
 */
package com.renvador.despatch;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.rabbitmq.Producer;
import com.renvador.common.rabbitmq.exchange.ExchangeEnum;
import com.renvador.common.rabbitmq.exchange.MessageExchange;
import com.renvador.common.rabbitmq.util.RabbitMQAdminUtil;
import com.renvador.common.rabbitmq.util.RabbitMQConnectionFactoryUtil;
import com.renvador.despatch.subscribe.ChannelItem;
import com.renvador.despatch.subscribe.SubscribeItem;
import com.renvador.despatch.subscribe.SubscribeMgr;
import com.renvador.queue.SequenceQueue;

public class DespatchQueue extends SequenceQueue<DespatchMsg> {

	private static SimpleLogger logger_ = new SimpleLogger(DespatchQueue.class);
	SubscribeMgr subscribeMgr;
	ChannelQueueMgr queueMgr;
	private volatile static DespatchQueue instance_ = null;

	public static DespatchQueue getInstance() {
		if (instance_ == null) {
			synchronized (DespatchQueue.class) {
				if (instance_ == null) {
					instance_ = new DespatchQueue();
					instance_.start("DespatchQueue", 1, 10000);
				}
			}
		}
		return instance_;
	}

	private DespatchQueue() {
		subscribeMgr = SubscribeMgr.getInstance();
		queueMgr = ChannelQueueMgr.getInstance();
	}

	/**
	 * Every message is queued on the channels of its tag's subscriptions, then published to
	 * RabbitMQ on an exchange named after its tag. A failure is logged and that message is dropped.
	 */
	@Override
	public void svc() {
		while (true) {
			try {
				DespatchMsg msg = getq();
				logger_.logDebug("获取消息 {}", msg.getMsgTag());
				String dataTag = msg.getMsgTag();
				// Channel dispatch runs first; if it throws, the catch below skips the RabbitMQ
				// publish for this message.
				doDespatch(dataTag, msg);
				doDespatchToMQ(dataTag, msg);
			} catch (Exception e) {
				logger_.logError("数据预处理队列异常 {}", e);
				logger_.logError(e);
			}
		}
	}

    /**
     * Tags without a subscription are not queued on any channel, though doDespatchToMQ still
     * publishes them.
     */
    private void doDespatch(String dataTag, DespatchMsg msg) throws Exception {
		if (subscribeMgr.isSubscribe(dataTag)) {
			SubscribeItem item = subscribeMgr.getSubscribeItem(dataTag);
			if (item.isChange()) {
				DespatchChannelMgr.getInstance().handleSubscribeItem(item);
			}
			for (ChannelItem channel : item.getChannelItemList()) {
				queueMgr.addToQueue(channel, msg);
			}
		}
	}

	/**
	 * Each call builds a new admin helper, declares a fanout exchange named after the tag and
	 * sends with a null routing key. A fanout exchange ignores the routing key, so every queue
	 * bound to that exchange receives the message.
	 */
	private void doDespatchToMQ(String dataTag, DespatchMsg msg) throws Exception {
		String exchange = dataTag;
		RabbitMQConnectionFactoryUtil factoryUtil = RabbitMQConnectionFactoryUtil.getInstance();
		RabbitMQAdminUtil adminUtil = new RabbitMQAdminUtil(factoryUtil.getConnectionFactory());
		MessageExchange mex = new MessageExchange(adminUtil.getRabbitAdmin());
		mex.create(ExchangeEnum.FANOUT, exchange);
		Producer producer = new Producer(adminUtil.getRabbitTemplate());
		producer.send(exchange, null, msg);
	}
}
