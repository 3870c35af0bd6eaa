/*
 * Process-wide registry that maps message type numbers to RpcMsgHandler classes and builds a new
 * handler instance for each request. getInstance uses double-checked locking on a volatile field,
 * so only one manager is created. registerHandler fills the map.
 */
package com.renvador.svc.rpc;

import com.renvador.common.logger.SimpleLogger;

import java.util.HashMap;

public class RpcMsgHandlerMgr {

	SimpleLogger logger_=new SimpleLogger(getClass());
	
	public HashMap<Integer,Class<? extends RpcMsgHandler>> handlermap=
			new HashMap<Integer,Class<? extends RpcMsgHandler>>();
	
	private static volatile RpcMsgHandlerMgr instance_=null;
	
	public static RpcMsgHandlerMgr getInstance(){
		if(instance_==null){
			synchronized (RpcMsgHandlerMgr.class) {
				if(instance_==null){
					instance_=new RpcMsgHandlerMgr();
				}
			}
		}
		return instance_;
	}
	
	private RpcMsgHandlerMgr(){
		
	}
	
	public void init(){
		loadConfig();
		createDebugData();
	}
	public void createDebugData(){}
	
	public void loadConfig(){}
	
	public void registerHandler(int id,Class<? extends RpcMsgHandler> clazz){
		handlermap.put(id, clazz);
	}
	
	/**
	 * 生成消息处理实例
	 * @param type
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public RpcMsgHandler createHandler(int type) throws InstantiationException, IllegalAccessException{
		// Instantiates through the no-argument constructor; a type with no registered class gets
		// null from the map, so this throws NullPointerException.
		return handlermap.get(type).newInstance();
	}
	
}
