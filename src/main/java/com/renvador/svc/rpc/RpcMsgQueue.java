/*
 * Singleton dispatch queue for unpacked RPC packages. RpcEventHandler puts packages in. svc loops
 * forever, taking each package, creating a fresh handler for its message type and running it.
 */
package com.renvador.svc.rpc;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.queue.Queue;
import com.renvador.svc.rpc.msgpck.MsgPackage;

public class RpcMsgQueue extends Queue<MsgPackage>{
	
	SimpleLogger logger_=new SimpleLogger(getClass());
	
	RpcMsgHandlerMgr handlerMgr_=RpcMsgHandlerMgr.getInstance();
	
	private static volatile RpcMsgQueue instance_=null;
	
	private RpcMsgQueue(){}
	
	public static RpcMsgQueue getInstance(){
		if(instance_==null){
			synchronized(RpcMsgQueue.class){
				if(instance_==null){
					// RpcServer.start starts the queue with its name, threads and depth
					instance_=new RpcMsgQueue();
				}
			}
		}
		return instance_;
	}
	
	@Override
	public void svc() {
		while(true){			
			MsgPackage req=getq();
			try{
				handlerMgr_.createHandler(req.getMsgType()).handlerReq(req);			
			}catch(Exception e){
				logger_.logError("处理请求异常 : {} {}",req.getMsgType(),e);
				logger_.logError(e);
			}
		}
	}

}
