/*
 * Starts an RPC service by starting the dispatch queue, loading handler config, then starting
 * SvcServer on url with RpcEventHandler as its handler class.
 */
package com.renvador.svc.rpc;

import com.renvador.svc.basic.SvcServer;

public class RpcServer {
	
	SvcServer server_=new SvcServer();
	
	RpcMsgHandlerMgr handlerMgr=RpcMsgHandlerMgr.getInstance();
	
	public void start(String url,String name,int thread,int depth) throws Exception{
		//启动任务分发线程
		RpcMsgQueue.getInstance().start(name, thread, depth);
		
		//加载实例管理器
		handlerMgr.loadConfig();

		server_.setHandler_class(RpcEventHandler.class);
		server_.start(url);
		
	}
}
