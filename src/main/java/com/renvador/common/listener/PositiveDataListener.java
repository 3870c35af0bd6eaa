/*
 * Abstract client-side listener that connects its SvcClient to the URL a subclass supplies. It
 * points the client's PositiveEventHandler back at itself, so incoming packages reach handle and
 * then every registered DataHandler. listen runs the subclass validation, connects and then calls
 * beforeListen; stop calls afterListen before closing the client.
 */
package com.renvador.common.listener;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcClient;
import com.renvador.svc.rpc.msgpck.MsgPackage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PositiveDataListener implements DataListener {	
	SimpleLogger logger_ = new SimpleLogger(this.getClass());
	boolean isListening = false;
	
	public SvcClient agent = new SvcClient();
	
	List<DataHandler> handlers = new CopyOnWriteArrayList<>();

	public boolean connect(String url){
		logger_.logDebug("偿试连接监听服务: {} ", url);
		if(url == null){
			logger_.logDebug("空连接信息: {} ", url);
			return false;
		}
		
		logger_.logDebug("连接数据端口: {} ", url);
		// Must be set before connect, because the handler fetched afterward is cast to
		// PositiveEventHandler and given this listener.
		agent.setHandler(PositiveEventHandler.class);
		try {
			agent.connect(url);
			PositiveEventHandler handler=(PositiveEventHandler)agent.getHandler();
			handler.setListener(this);
			return true;
		} catch (Exception e) {
			logger_.logError("连接监听端口失败 {} {}",url, e);
			logger_.logError(e);
			return false;
		}
		
	}
	
	public void listen() throws Exception {
	    if(!vaildate()){
	    	throw new Exception("监听配置无效");
	    }
	    
	    if(this.connect(this.getSourceURL())){
	    	this.beforeListen();
	    }else{
	    	logger_.logError("无法建立监听服务 : "+this.getSourceURL());
	    	throw new Exception("无法建立监听服务");
	    }
	}
	
	public abstract void beforeListen();
	
	public abstract void afterListen();
	
	public abstract boolean vaildate();
	
	public abstract String getSourceURL() ;
	
	public void stop(){
		isListening = false;
		this.afterListen();
		this.disconnect();
	}
	
	public void disconnect(){
		try {
			this.agent.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void addHandler(DataHandler handler){
		// There is no duplicate check here, unlike PassiveDataListener, so a handler added twice
		// receives each package twice.
		this.handlers.add(handler);
	}
	
	@Override
	public void handle(MsgPackage data){
		for(DataHandler handler :handlers){
			handler.handle(data);
		}
	}
	
	public boolean isActive(){
		return this.agent.isActive();
	}
	
}
