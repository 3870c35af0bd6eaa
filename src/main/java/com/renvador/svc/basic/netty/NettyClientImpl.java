/*
 * Netty-backed client. setHandler records the event handler class and registers its connector, so
 * it must run before connect. connect then opens a connection for that class and takes the
 * per-connection handler from the channel attribute.
 */
package com.renvador.svc.basic.netty;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcClientImpl;
import com.renvador.svc.basic.SvcEventHandler;

import io.netty.channel.ChannelFuture;
import io.netty.util.AttributeKey;

public class NettyClientImpl extends SvcClientImpl {

	SimpleLogger logger = new SimpleLogger(getClass());
	
	ChannelFuture future = null;
	
	/**
	 * client连接到一个url（ip:port）：
	 * 通过NettyClientFactory取得已注册的Bootstrap并连接，
	 * 然后从通道的attribute中取出为这个连接分配的eventhandler
	 */
	@Override
	public void connect(String url) throws Exception {
		String[] ips = url.split(":");
		
		future = NettyClientFactory.getInstance()
				.getConnectoin(handler_clazz,ips[0], Integer.parseInt(ips[1]));
		final AttributeKey<SvcEventHandler> arrtibuteKey = AttributeKey.valueOf("csteventhandler");
		// The attribute was set in NettyClientHandler.channelRegistered, which runs before the
		// connect completes.
		handler_ = future.channel().attr(arrtibuteKey).get();
	}

	/**
	 * 为客户端设置事件处理器类，并向NettyClientFactory注册对应的connector
	 */
	@Override
	public void setHandler(Class<? extends SvcEventHandler> handler_class) {
		handler_clazz = handler_class;
		
		NettyClientFactory.getInstance().registerConnector(handler_class);
	}

	@Override
	public void close() throws Exception {
		if (future != null) {
			// Only this channel is disconnected; the shared Bootstrap and its event loop group
			// stay in the factory.
			future.channel().disconnect();
		}
	}
	
	

}
