/*
 * Client-side counterpart of PassiveEventHandler. It unpacks bytes received on the SvcClient
 * connection and forwards each package to the listener that PositiveDataListener.connect sets. It
 * sends no response.
 */
package com.renvador.common.listener;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcEventHandler;
import com.renvador.svc.rpc.msgpck.MsgPackage;
import com.renvador.svc.rpc.msgpck.MsgPacker;

import java.util.List;

public class PositiveEventHandler extends SvcEventHandler{

	MsgPacker packer = new MsgPacker();
	SimpleLogger logger_ = new SimpleLogger(this.getClass());
	
	private DataListener listener;
	
	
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
				// A failure on one package is logged, and the remaining packages from the same
				// input are still delivered.
				listener.handle(pck);	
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
