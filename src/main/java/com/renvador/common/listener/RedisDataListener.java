/*
 * Consumes messages from a Redis list and hands each one to every registered handler. It also
 * registers that list with SubscribeMgr as the target queue for subscribed data. One shared
 * instance is created lazily. setLinsterName sets both the name and queueName, so it must run
 * before start or any makeSubscribe, or queueName stays null. start runs a background thread that
 * pops, Base64-decodes and unpacks each item, then passes it through handle.
 */
package com.renvador.common.listener;

import com.renvador.common.config.SpringContextUtil;
import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.redis.client.RedisClientShard;
import com.renvador.despatch.subscribe.SubscribeMgr;
import com.renvador.svc.rpc.msgpck.MsgPackage;
import com.renvador.svc.rpc.msgpck.MsgPacker;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 
 * 侦听器类， 通过在redis中获取数据.
 *	
 */
public class RedisDataListener implements DataListener {
	
	private static SimpleLogger logger_ = new SimpleLogger(RedisDataListener.class);
	//侦听器名称	
	private String  linsterName = "REDISCLIENT";
	//redis客户端
	private RedisClientShard redisClientShard ;
	
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built object.
	 */
	static volatile RedisDataListener instance_ = null;
	//队列名称
	private String queueName;
	
//	同步类型
	private String channelType = "REDIS";
//	选择器类型
	private String selectorType = "";
	
	/**
	 * 数据处理接口
	 */
	List<DataHandler> handlers = new CopyOnWriteArrayList<DataHandler>();
	
	
	private RedisDataListener() {
		
	}
	
	public static RedisDataListener getInstance(){
		// The unlocked check keeps the usual path lock-free; the second check under the class lock
		// stops two threads that both saw null from building two instances.
		if(instance_ == null){
			synchronized (RedisDataListener.class) {
				if(instance_ == null){
					instance_ = new RedisDataListener();
				}
			}
		}
		return instance_;
	}
	
	/**
	 * 启动侦听器线程，线程阻塞的从redis中获取数据
	 */
	public void start()throws Exception{
		// Each call starts one more consumer thread on the same queue, using the client bean from
		// the Spring context.
		redisClientShard = (RedisClientShard)SpringContextUtil.getBean("redisClientShard");
		new Thread(){
			@Override
			public void run(){
				String base64str = null;
				byte[] bytes;
				MsgPackage pck;
				for(;;){
					try{
						logger_.logInfo("开始从redis接收数据[{}],[{}].........",redisClientShard,queueName);
						// Takes the next item from the list named queueName as a Base64 string;
						// per the class comment this call blocks until one arrives.
						base64str = redisClientShard.brpop(queueName);

						bytes = Base64.getDecoder().decode(base64str);
						pck = MsgPacker.unpackone(bytes);
						handle(pck);
					}catch(Exception e){
						// An Exception from the pop, bad Base64, unpacking or a handler is logged
						// and the loop goes on to the next pop, so one bad item does not stop the
						// thread.
						logger_.logError("start方法从150redis获取数据发生异常",e);	
						e.printStackTrace();
					}
				}
			}
		}.start();
		
	}

	/*
	 * 添加数据处理接口
	 */
	@Override
	public void addHandler(DataHandler handler) {
		logger_.logInfo("添加数据处理器 [{}]",handler);
		// Duplicates are judged by equals, so a handler already present is not added twice.
		if(handlers.contains(handler)){
			logger_.logInfo("数据处理器 [{}] ，已经添加到队列中，不重复添加",handler);
		}else{			
			handlers.add(handler);
		}
	}
	
	/**
	 * 清除数据处理器
	 */
	public void clearHandler(){
		handlers.clear();;
	}

	/*
	 * 数据处理，调用所有数据处理接口
	 */
	@Override
	public void handle(MsgPackage data) {
		// CopyOnWriteArrayList iteration walks a snapshot, so adds or clears from other threads
		// during dispatch do not disturb it; a handler that throws skips the remaining ones for
		// that item.
		for (DataHandler handler : handlers) {
			handler.handle(data);
		}
	}
	
	/**
	 * 订阅先关数据	

	 * @param dataTag	订阅的数据类型
	 */
	public void makeSubscribe(String dataTag,DataHandler handler)throws Exception{
		// Subscription comes first; if it throws, the handler is not registered.
		makeSubscribe(dataTag);
		addHandler(handler);
	}
	
	public void makeSubscribe(String dataTag)throws Exception{
		try{
			// Uses the listener name as the subscriber id and this instance's channel and selector
			// types, with queueName as the target queue.
			SubscribeMgr.getInstance().subscribeOfEphemeral(dataTag,getLinsterName(),queueName,channelType,selectorType);
		}catch(Exception e){
			logger_.logError("订阅数据异常 {}",e);
			throw e;
		}
	}
	
	/**
	 * 永久订阅订阅先关数据	

	 * @param dataTag	订阅的数据类型
	 */
	public void makeSubscribePersistent(String dataTag)throws Exception{
		try{
			SubscribeMgr.getInstance().subscribeOfPersistent(dataTag, getLinsterName(), queueName,channelType,selectorType);
		}catch(Exception e){
			logger_.logError("订阅数据异常 {}",e);
			throw e;
		}
	}
	
	/**
	 * 订阅先关数据
	 * @param channelId	订阅者标识
	 * @param dataTag	订阅的数据类型
	 */
	public void makeSubscribe(String channelId, String dataTag,String channleType, String selectorType)throws Exception{
		try{
			SubscribeMgr.getInstance().subscribeOfEphemeral(dataTag, channelId, queueName,channleType,selectorType);
		}catch(Exception e){
			logger_.logError("订阅数据异常 {}",e);
			// Rethrows, so the five-argument overload adds no handler when this fails.
			throw e;
		}
	}
	
	/**
	 * 永久订阅订阅先关数据
	 * @param channelId	订阅者标识
	 * @param dataTag	订阅的数据类型
	 */
	public void makeSubscribePersistent(String channelId, String dataTag,String channleType, String selectorType)throws Exception{
		try{
			SubscribeMgr.getInstance().subscribeOfPersistent(dataTag, channelId, queueName,channleType,selectorType);
		}catch(Exception e){
			logger_.logError("订阅数据异常 {}",e);
			throw e;
		}
	}
	
	/**
	 * 订阅先关数据	
	 * @param channelId	订阅者标识
	 * @param dataTag	订阅的数据类型
	 * @param handler	数据处理接口
	 */
	public void makeSubscribe(String channelId, String dataTag,String channleType, String selectorType,DataHandler handler)throws Exception{
		makeSubscribe(channelId, dataTag,channleType,selectorType);
		addHandler(handler);
	}
	
	/**
	 * 永久订阅订阅先关数据
	 * @param channelId	订阅者标识
	 * @param dataTag	订阅的数据类型
	 * @param handler	数据处理接口
	 */
	public void makeSubscribePersistent(String channelId, String dataTag,String channleType, String selectorType,DataHandler handler)throws Exception{
		// The handler is added only after the persistent subscription succeeds.
		makeSubscribePersistent(channelId, dataTag,channleType,selectorType);
		addHandler(handler);
	}

	public String getLinsterName() {
		return linsterName;
	}

	public void setLinsterName(String linsterName) {
		this.linsterName = linsterName;
		// Keeps the queue that start pops and that is given to SubscribeMgr equal to the listener
		// name.
		queueName = linsterName;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getSelectorType() {
		return selectorType;
	}

	public void setSelectorType(String selectorType) {
		this.selectorType = selectorType;
	}
	
}
