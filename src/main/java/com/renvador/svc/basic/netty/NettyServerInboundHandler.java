/*
 * Server-side inbound handler that gives each accepted connection its own event handler and routes
 * that connection's events to it. channelActive creates the handler, gives it a NettyEventSender
 * for the channel with the shared statistics, names it by remote address, stores it in a channel
 * attribute and calls handle_open. The inactive, read and exception callbacks look it up from that
 * attribute. Inbound byte counts go to the same statistics object that counts outbound bytes.
 */
package com.renvador.svc.basic.netty;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcEventHandler;
import com.renvador.svc.basic.stats.DataflowStats;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandler;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

@ChannelHandler.Sharable
public class NettyServerInboundHandler implements ChannelInboundHandler {
	
	private static SimpleLogger logger_ = new SimpleLogger(NettyServerInboundHandler.class);

	/**
	 * Shared with every sender this handler creates, so inbound and outbound counts land in one
	 * object. channelRead uses it directly, so it must be set before data arrives.
	 */
	private DataflowStats statistics;
	
	private Class<? extends SvcEventHandler> handler_class_ = null;
	
	final AttributeKey<SvcEventHandler> arrtibuteKey = AttributeKey.valueOf("csteventhandler");
	
	/**
	 * 为每一个连接分配一个eventhandler，保存在通道的attribute中
	 */
	public NettyServerInboundHandler(final Class<? extends SvcEventHandler> handler_class) {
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
		logger_.logDebug("Channel Active");
		// Created on activation, when the remote address is known, so the id and sender are both
		// in place before init runs.
		SvcEventHandler handler = handler_class_.newInstance();
		NettyEventSender sender = new NettyEventSender();
		sender.setIoSession(session.channel());
		sender.setStatistics(this.statistics);
		handler.setEventSender(sender);
		handler.setHandler_id(session.channel().remoteAddress().toString());
		handler.init();
		
		Attribute<SvcEventHandler> attr = session.channel().attr(arrtibuteKey);
		// Stored before setActive and handle_open, so every later read, close or error event on
		// this channel finds the handler.
		attr.set(handler);
		
		logger_.logDebug("Channel Active {}", attr.get().getHandler_id());
		handler.setActive(true);

		handler.handle_open();
	}

	@Override
	public void channelInactive(final ChannelHandlerContext session)
			throws Exception {
		Attribute<SvcEventHandler> attr = session.channel().attr(arrtibuteKey);
		// setActive(false) comes before handle_closed, so the handler already sees itself inactive
		// during its close handling.
		attr.get().setActive(false);
		attr.get().handle_closed();
		logger_.logDebug("Channel Inactive {}", attr.get().getHandler_id());
	}

	@Override
	public void channelRead(final ChannelHandlerContext session, final Object msg)
			throws Exception {
		Attribute<SvcEventHandler> attr = session.channel().attr(arrtibuteKey);
		ByteBuf receive = (ByteBuf) msg;
		// Counts readable bytes before handle_input consumes them. The buffer is released
		// afterwards, so the handler must copy any bytes it keeps.
		statistics.addInflow(receive.readableBytes());
		attr.get().handle_input(receive);
		receive.release();
	}

	@Override
	public void channelReadComplete(final ChannelHandlerContext session)
			throws Exception {
		
	}

	@Override
	public void channelRegistered(final ChannelHandlerContext session)
			throws Exception {
		logger_.logDebug("channelRegistered {}", session.channel());
	}

	@Override
	public void channelUnregistered(final ChannelHandlerContext session)
			throws Exception {
		logger_.logDebug("channelUnregistered {}", session.channel());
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

	public DataflowStats getStatistics() {
		return statistics;
	}

	/**
	 * Returns this so it can be chained onto the constructor, as NettyServerImpl does when
	 * building each pipeline.
	 */
	public NettyServerInboundHandler setStatistics(DataflowStats statistics) {
		this.statistics = statistics;
		return this;
	}
}
