/*
 * Client front end that chooses a transport from the scheme before '#' in its URL and passes
 * connect, close, send and state checks to it. setHandler must come before connect, because
 * connect hands the handler class to the new implementation.
 */
package com.renvador.svc.basic;

import com.renvador.svc.basic.mina.MinaClientByFactory;
import com.renvador.svc.basic.netty.NettyClientImpl;

public class SvcClient {

	private SvcClientImpl impl_;
	private Class<? extends SvcEventHandler> handler_;
	private String clientUrl;
	
	
	public void connect(String url) throws Exception{
		
		clientUrl = url;
		connect();
	}
	
	public void connect() throws Exception{
		
		// Example: netty#host:9000 gives netty, then connect("host:9000"); mina and minafactory
		// both pick MinaClientByFactory, and any other scheme throws.
		String[] info = clientUrl.split("#");
		
		if(info[0].equalsIgnoreCase("mina")){
			
			impl_ = new MinaClientByFactory();
			impl_.setHandler(handler_);
		}else if(info[0].equalsIgnoreCase("minafactory")){
			impl_ = new MinaClientByFactory();
			impl_.setHandler(handler_);
		}else if(info[0].equalsIgnoreCase("netty")){
			impl_ = new NettyClientImpl();
			impl_.setHandler(handler_);
		}else{
			throw new Exception("无法支持此连接串:"+clientUrl); 
		}

		
		impl_.connect(info[1]);
		
	}
	
	public void close() throws Exception{
		impl_.close();
	}
	
	public void setHandler(Class<? extends SvcEventHandler> handler){
		handler_ = handler;
	}
	
	public void send(byte[] data){
		impl_.getHandler().getEventSender().sendBytes(data);
	}
	
	
	/**
	 * false before any connect.
	 */
	public boolean isActive(){
		if(impl_ == null)
			return false;
		else
			return impl_.isActive();
	}
	
	public SvcEventHandler getHandler(){
		return impl_.getHandler();
	}

	public String getClientUrl() {
		return clientUrl;
	}

	public void setClientUrl(String clientUrl) {
		this.clientUrl = clientUrl;
	}
	
	
	
}
