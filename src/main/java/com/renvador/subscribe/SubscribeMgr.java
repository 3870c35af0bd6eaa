/*
 * Keeps the registry of data tags and their handlers and connects them to RabbitMQ. addHandler
 * creates a SubscribeItem the first time a tag is seen and records the tag. init starts each
 * handler's queue, and start then binds and consumes. Each tag becomes a fanout exchange bound to
 * queue tag.channelName, and messages return through doHandle, which copies them to the tag's
 * accepting handlers.
 */
package com.renvador.subscribe;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.rabbitmq.Consumer;
import com.renvador.common.rabbitmq.exchange.ExchangeEnum;
import com.renvador.common.rabbitmq.exchange.MessageExchange;
import com.renvador.common.rabbitmq.util.RabbitMQAdminUtil;
import com.renvador.common.rabbitmq.util.RabbitMQConnectionFactoryUtil;
import com.renvador.common.util.StringUtil;
import com.renvador.svc.rpc.msgpck.MsgPackage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SubscribeMgr  {

	private static SimpleLogger logger_ = new SimpleLogger(SubscribeMgr.class);

	/**
	 * doHandle looks tags up only here, so a tag added by makeSubscribe alone is bound, but its
	 * messages reach no handler.
	 */
	Map<String, SubscribeItem> subscribeItems = new HashMap<String, SubscribeItem>();

	List<String> subscribes = new Vector<String>();

	String chanalType = SubscribeConsts.ChanbelType_MULTIPLE;
	
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private volatile static SubscribeMgr instance_=null;
	
	public static SubscribeMgr getInstance(){
		if(instance_ == null){
			synchronized (SubscribeMgr.class) {
				if(instance_== null)
				{instance_ = new SubscribeMgr();}
			}
		}
		return instance_;
	}
	
	public  void start(String chanalType, String chanalName) throws Exception {

		// Both checks must pass before any exchange or consumer is created.
		if (subscribeItems.size() < 1)
			throw new Exception("subcribeItems size <1 没有订阅数据！");

		if (subscribes.size() < 1)
			throw new Exception("subscribes size <1 没有订阅数据!");

		makeMQListener(chanalType, chanalName);

	}

	public void init(){
		
		for (String dataTag: subscribeItems.keySet() ) {
			SubscribeItem item = subscribeItems.get(dataTag);
			for (SubscribeHandler handler: item.getHandlers()) {
				if(!handler.isStart())
					handler.start();
			}
		}
		
	}
	
	public void makeMQListener(String chanelType, String chanalName)
			throws Exception {
		RabbitMQConnectionFactoryUtil factoryUtil = RabbitMQConnectionFactoryUtil
				.getInstance();
		RabbitMQAdminUtil adminUtil = new RabbitMQAdminUtil(
				factoryUtil.getConnectionFactory());
		MessageExchange mex = new MessageExchange(adminUtil.getRabbitAdmin());
		// Collects every queue name so the single-channel branch can consume from all of them at
		// once.
		String queueNames_[] = new String[subscribes.size()];
		int i = 0;
		for (String datatag : subscribes) {
			String exchange = datatag;
			// Example: tag quote and channel name app1 give exchange quote bound to queue
			// quote.app1.
			mex.binding(
					ExchangeEnum.FANOUT, exchange, null, exchange + "."
							+ chanalName);
			queueNames_[i] = exchange + "." + chanalName;
			i++;
			// Multiple mode gives one consumer per queue, and each consumer's handler carries its
			// own tag.
			if (chanelType.equals(SubscribeConsts.ChanbelType_MULTIPLE)) {//多队列接收消息
				Consumer consumer = new Consumer(factoryUtil
						.getConnectionFactory(), adminUtil.getRabbitAdmin(), 1,
						exchange + "." + chanalName);
				consumer.setAutoConsumerHandler(new MQConsumerMultipleHandler(exchange));
				consumer.run();
			}
		}
		
		// Single mode gives one consumer over all queues, and routing relies on the exchange name
		// equaling the tag.
		if(chanelType.equals(SubscribeConsts.ChannelType_SINGLE)){//单队列接收消息
			Consumer consumer = new Consumer(factoryUtil.getConnectionFactory(),adminUtil.getRabbitAdmin(),1,queueNames_);
			consumer.setAutoConsumerHandler(new MQConsumerSingleHandler());
			consumer.run();	
		}

	}

	/**
	 * Registers the same handler under each tag; with no tags it does nothing.
	 */
	public void addHandler(SubscribeHandler handler, String... dataTags){
		for (String dataTag :dataTags)	 {
			addHandler(handler, dataTag);
		}		
	}
	public void addHandler(SubscribeHandler handler, String dataTag) {
		logger_.logInfo("添加订阅数据处理器 [{}]", handler);
		// Only a new tag goes into subscribes, so makeMQListener binds it.
		if (subscribeItems.containsKey(dataTag)) {
			
			SubscribeItem subscribeItem = getSubscribeItem(dataTag);
			subscribeItem.addHandler(handler);
		} else {
			SubscribeItem subscribeItem = new SubscribeItem(dataTag);
			subscribeItem.addHandler(handler);
			subscribeItems.put(dataTag, subscribeItem);
			subscribes.add(dataTag);
		}
	}

	public void clearSubscribeItem(){
		subscribeItems.clear();
	}
	
	
	public void makeSubscribe(String dataTag) throws Exception {
		logger_.logInfo("订阅数据 [{}]", dataTag);
		subscribes.add(dataTag);
	}

	/**
	 * Each supporting handler gets its own msg.clone(). A failed putq is logged and the remaining
	 * handlers still receive the message. A tag without an item has no handler to receive it.
	 */
	public void doHandle(String dataTag, MsgPackage msg) {

		SubscribeItem item = getSubscribeItem(dataTag);
		if (item == null) {
			return;
		}

		for (SubscribeHandler handler : item.getHandlers()) {
			if (handler.isSupport(msg)) {
				try {
					handler.putq(msg.clone());
				} catch (Exception ex) {
					logger_.logError("doHandle error {}", ex.toString());
				}
			}
		}
	}

	private SubscribeItem getSubscribeItem(String dataTag) {
		StringUtil.checkIsNullOrBlank(dataTag, "dataTag can't be null");
		return subscribeItems.get(dataTag);
	}

}
