/*
 * Base for a transport-specific client in which subclasses implement connect and close.
 * setHandler(Class) only stores a handler class, while send and isActive use the handler_
 * instance. isActive stays false until an instance is set.
 */
package com.renvador.svc.basic;

public abstract class SvcClientImpl {

	private String client_name_;

	public SvcEventHandler handler_;

	public Class<? extends SvcEventHandler> handler_clazz;

	public abstract void connect(String info)throws Exception;

	public abstract void close()throws Exception;

	

	public String getClient_name() {
		return client_name_;
	}

	public void setClient_name(String client_name) {
		this.client_name_ = client_name;
	}

	public SvcEventHandler getHandler() {
		return handler_;
	}

	public void setHandler(SvcEventHandler handler) {
		this.handler_ = handler;
	}

	public void setHandler(Class<? extends SvcEventHandler> handler_class) {
		this.handler_clazz = handler_class;
	}

	
	public void send(byte[] data){
		this.handler_.sendBytes(data);
	}
	
	public boolean isActive(){
		if(this.handler_==null){
			return false;
		}
		return this.handler_.isActive();
	}
}
