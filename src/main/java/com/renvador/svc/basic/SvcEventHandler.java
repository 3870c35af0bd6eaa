/*
 * Per-connection event callbacks that transports invoke on open, input, send, error and close.
 * Outgoing bytes go through the SvcEventSender given to setEventSender, so sendBytes needs a
 * sender first. The active flag and handler id are plain state, with the id built by the
 * subclass's generate_id.
 */
package com.renvador.svc.basic;

import io.netty.buffer.ByteBuf;

public  abstract class SvcEventHandler {
	
	public SvcEventSender theCSTSvcEventSender_;
	/**
	 * Holds "DEFAULT" until setHandler_id stores generate_id's result.
	 */
	private String handler_id_="DEFAULT";
	private boolean isActive_ = false;

	/**
	 * @return the handler_id
	 */
	public String getHandler_id() {
		return handler_id_;
	}

	/**
	 * @param handler_key the key the handler_id is generated from
	 */
	public void setHandler_id(String handler_key) {
		this.handler_id_ = generate_id(handler_key);
	}
	/**
	 * 处理建立好的链接的初始化工作
	 */
	public abstract void init();
	/**
	 * 处理关闭链接后的收尾工作
	 */
	public abstract void handle_closed();
	/**
	 * 处理链接输入
	 */
	public abstract void handle_input(byte[] data);
	/**
	 * 处理链接上的错误信息
	 */
	public abstract void handle_error(Throwable t);
	/**
	 * 链接发送页面后的处理要做的事情
	 */
	public abstract void handle_send(byte[] data);
	
	public abstract String generate_id(String handler_key);
	/**
	 * 给链接发送信息
	 */
	public void sendBytes(byte[] out) {
		theCSTSvcEventSender_.sendBytes(out);
	}
	/**
	 * 设置Svc链接的链接对象
	 */
	public void setEventSender(SvcEventSender theCSTSvcEventSender) {
		this.theCSTSvcEventSender_ = theCSTSvcEventSender;
	}
	
	public SvcEventSender getEventSender(){
		return this.theCSTSvcEventSender_;
	}
	/**
	 * 连接建立后的处理事情
	 */
	public abstract void handle_open();
	/**
	 * 判断连接是否还可用
	 */
	public boolean isActive(){
		return this.isActive_;
	}
	
	public void setActive(boolean isActive){
		this.isActive_ = isActive;
	}
	
	public void handle_input(ByteBuf in){
        // A null or empty buffer is ignored. Otherwise the readable bytes are copied out, which
        // advances the buffer's reader index, and passed to handle_input(byte[]).
        if (in == null || in.readableBytes() <= 0){			
			return;
        }
        byte[] bytearray = new byte[in.readableBytes()];
        in.readBytes(bytearray);
		handle_input(bytearray);

	}
}
