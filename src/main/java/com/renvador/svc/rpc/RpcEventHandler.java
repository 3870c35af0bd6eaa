/*
 * Connection event handler that RpcServer installs on its SvcServer. Incoming bytes are unpacked
 * into message packages. Each package is stamped with this connection's event sender and pushed
 * onto the shared RpcMsgQueue, where a handler for its type runs. Open, close and error events are
 * only logged.
 */
package com.renvador.svc.rpc;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcEventHandler;
import com.renvador.svc.rpc.msgpck.MsgPackage;
import com.renvador.svc.rpc.msgpck.MsgPacker;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RpcEventHandler extends SvcEventHandler{

	SimpleLogger logger_=new SimpleLogger(getClass());
	MsgPacker packer=new MsgPacker();	
		
	AtomicInteger reqCnt=new AtomicInteger(0);	//请求数量计数
	
	/**
	 * The shared dispatch queue, which RpcServer.start starts.
	 */
	RpcMsgQueue handleQueue=RpcMsgQueue.getInstance();

	public RpcEventHandler() {
		super();
	}

	@Override
	public void init() {
	}

	@Override
	public void handle_closed() {
		logger_.logInfo("Data Interactive Client disconnected: {}",getHandler_id());
	}

	@Override
	public void handle_input(byte[] in) {
		List<MsgPackage> packages = packer.unpack(in);		
		for(MsgPackage pck:packages){
			// The sender lets the handler that later processes this package reply on the same
			// connection.
			pck.setSender(getEventSender());
			handleQueue.putq(pck);
			reqCnt.addAndGet(1);
		}
	}

	@Override
	public void handle_error(Throwable exp) {
		logger_.logError(new StringBuilder("Error happen ").append(exp.toString()).toString());
	}

	@Override
	public void handle_send(byte[] out) {
		//暂时用不到
	}

	@Override
	public String generate_id(String key) {
		// Example: key abc yields the id disb:abc.
		return new StringBuilder("disb:").append(key).toString();
	}

	@Override
	public void handle_open() {
		logger_.logInfo("Data Interactive Client open {}",getHandler_id());
	}
}
