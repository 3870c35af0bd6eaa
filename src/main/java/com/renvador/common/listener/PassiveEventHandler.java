/*
 * Connection handler that PassiveDataListener sets on its servers. handle_input unpacks the
 * received bytes into packages and passes each one to the shared listener. It then answers with
 * CommonMsgResponse.make and the package's serial number.
 */
package com.renvador.common.listener;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.despatch.response.CommonMsgResponse;
import com.renvador.svc.basic.SvcEventHandler;
import com.renvador.svc.rpc.msgpck.MsgPackage;
import com.renvador.svc.rpc.msgpck.MsgPacker;

import java.util.List;

public class PassiveEventHandler extends SvcEventHandler{

	MsgPacker packer = new MsgPacker();
	SimpleLogger logger_ = new SimpleLogger(this.getClass());
	
	private DataListener listener = PassiveDataListener.getInstance();
	
	
	@Override
	public void init() {
	}
	
	@Override
	public void handle_closed() {
		logger_.logInfo("连接断开 {}", this.getHandler_id());
	}

	@Override
	public void handle_error(Throwable exp) {
		
	}
	
	@Override
	public void handle_input(byte[] in) {   
		List<MsgPackage> packages = packer.unpack(in);
		for(MsgPackage pck :packages){
			try {
				// When the listener throws, no response is sent for that package and the loop
				// carries on with the next one.
				listener.handle(pck);	
				// 回复响应, 分发端据此不再重发
				CommonMsgResponse.make(this, pck.getMsgSN());
			} catch (Exception e) {
				logger_.logError("处理数据失败: {}", e);
				logger_.logError(e);
			}
		}
	}

	@Override
	public String generate_id(String key) {
		
		return key;
	}

	@Override
	public void handle_open() {
	}

	@Override
	public void handle_send(byte[] out) {	
	} 

	public DataListener getListener() {
		return listener;
	}

	public void setListener(DataListener listener) {
		this.listener = listener;
	}

}
