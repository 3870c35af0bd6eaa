/*
 * Groups the handlers subscribed to one data tag; SubscribeMgr creates one per tag and walks its
 * handler list both to start the handlers and to hand out messages.
 */
package com.renvador.subscribe;

import com.renvador.common.logger.SimpleLogger;

import java.util.List;
import java.util.Vector;

/**
 * 数据订阅源
 *
 */
public class SubscribeItem {

	private static SimpleLogger logger_ = new SimpleLogger(SubscribeItem.class);
	
	String dataTag;
	
	List<SubscribeHandler> handlers = new Vector<SubscribeHandler>();
	
	public SubscribeItem(String dataTag){
		this.dataTag = dataTag;
	}
	
	public void addHandler(SubscribeHandler handler){
		
		logger_.logInfo("订阅项[{}],添加处理器 [{}]",dataTag, handler);
		// contains uses equals, so the same handler added twice for one tag is kept once and does
		// not get each message twice.
		if(this.handlers.contains(handler))
		{
			logger_.logInfo("订阅项[{}],添加处理器 [{}] ，已经添加到处理队列中，不重复添加", dataTag, handler);
		}else{
			handlers.add(handler);
		}
	}
	
	
	public String getDataTag() {
		return dataTag;
	}

	public void setDataTag(String dataTag) {
		this.dataTag = dataTag;
	}

	public List<SubscribeHandler> getHandlers() {
		return handlers;
	}

	public void setHandlers(List<SubscribeHandler> handlers) {
		this.handlers = handlers;
	}
	
	
	
}
