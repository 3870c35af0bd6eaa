/*
 * Client-side inbound handler that gives each connection its own event handler and forwards
 * lifecycle events, incoming bytes and errors to it. The event handler is built in
 * channelRegistered and stored in a channel attribute. The active, inactive, read and exception
 * callbacks fetch it from there, relying on Netty raising channelRegistered before them. No
 * statistics are attached to the sender on this side.
 */
package com.renvador.svc.basic.netty;

import com.renvador.svc.basic.SvcEventHandler;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandler;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

@ChannelHandler.Sharable
public class NettyClientHandler implements ChannelInboundHandler {

	private Class<? extends SvcEventHandler> handler_class_ = null;
	
	/**
	 * Same key name as NettyClientImpl and the server handler, so AttributeKey.valueOf yields the
	 * same key and NettyClientImpl can read the handler back after connecting.
	 */
	final AttributeKey<SvcEventHandler> arrtibuteKey = AttributeKey.valueOf("csteventhandler");
	
	/**
	 * 为每一个连接分配一个eventhandler，保存在通道的attribute中
	 */
	public NettyClientHandler(final Class<? extends SvcEventHandler> handler_class) {
		this.handler_class_ = handler_class;
	}

	@Override
	public void handlerAdded(final ChannelHandlerContext session)
			throws Exception {
	}

	@Override
	public void handlerRemoved(final ChannelHandlerContext session)
			throws Exception {
	}

	@Override
	public void channelActive(final ChannelHandlerContext session)
			throws Exception {
		Attribute<SvcEventHandler> attr = session.channel().attr(arrtibuteKey);
		SvcEventHandler handler = attr.get();
		// The id is the remote address string, which exists only once the channel is connected, so
		// it is set here rather than at registration.
		handler.setHandler_id(session.channel().remoteAddress().toString());
		handler.handle_open();
	}

	@Override
	public void channelInactive(final ChannelHandlerContext session)
			throws Exception {
		Attribute<SvcEventHandler> attr = session.channel().attr(arrtibuteKey);
		attr.get().setActive(false);
		attr.get().handle_closed();
	}

	@Override
	public void channelRead(final ChannelHandlerContext session, final Object msg)
			throws Exception {
		Attribute<SvcEventHandler> attr = session.channel().attr(arrtibuteKey);
		// This handler sits ahead of ByteArrayDecoder in the pipeline, so msg arrives as a raw
		// ByteBuf.
		ByteBuf receive = (ByteBuf) msg;
		attr.get().handle_input(receive);
		// Released once handle_input returns, so the event handler must copy any bytes it wants to
		// keep.
		receive.release();
	}

	@Override
	public void channelReadComplete(final ChannelHandlerContext session)
			throws Exception {
		
	}

	@Override
	public void channelRegistered(final ChannelHandlerContext session)
			throws Exception {
		// newInstance needs the handler class to have an accessible no-argument constructor.
		SvcEventHandler handler = handler_class_.newInstance();
		NettyEventSender sender = new NettyEventSender();
		sender.setIoSession(session.channel());
		handler.setEventSender(sender);
		handler.init();
		
		// Marked active and stored only after init, so channelActive reads an initialized handler.
		handler.setActive(true);
		Attribute<SvcEventHandler> attr = session.channel().attr(arrtibuteKey);
		attr.set(handler);
	}

	@Override
	public void channelUnregistered(final ChannelHandlerContext session)
			throws Exception {
		
	}

	@Override
	public void channelWritabilityChanged(final ChannelHandlerContext session)
			throws Exception {
		
	}

	@Override
	public void exceptionCaught(final ChannelHandlerContext session, final Throwable cause)
			throws Exception {
		Attribute<SvcEventHandler> attr = session.channel().attr(arrtibuteKey);
		attr.get().handle_error(cause);
	}

	@Override
	public void userEventTriggered(final ChannelHandlerContext session, final Object msg)
			throws Exception {
	}

}
