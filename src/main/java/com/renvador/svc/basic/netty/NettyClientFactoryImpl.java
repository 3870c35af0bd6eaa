/*
 * Keeps one Netty client Bootstrap per event handler class and opens TCP connections from it.
 * registerConnector builds the bootstrap with its own NIO event loop group and TCP_NODELAY, plus a
 * pipeline of NettyClientHandler, byte-array decoder and encoder. getConnectoin looks the
 * bootstrap up by class, connects, and blocks until the attempt finishes. The map is a plain
 * HashMap, and NettyClientFactory calls both methods under its lock.
 */
package com.renvador.svc.basic.netty;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcEventHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import java.util.HashMap;

public class NettyClientFactoryImpl {
	
	SimpleLogger logger_ = new SimpleLogger(getClass());
	
	HashMap<Class<? extends SvcEventHandler>, Bootstrap> connectorMap_ = new HashMap<Class<? extends SvcEventHandler>, Bootstrap>();
	
	public void registerConnector(final Class<? extends SvcEventHandler> clazz){
		
		// Registering the same class twice does nothing, so the second call creates no extra event
		// loop group.
		if (connectorMap_.containsKey(clazz)) {
			return;
		}
		
		logger_.logInfo("REGISTER CONNECTOR : {} {} ", connectorMap_.size(), Thread.currentThread().getId());
		EventLoopGroup group = new NioEventLoopGroup();
		Bootstrap b = new Bootstrap();
		b.group(group).channel(NioSocketChannel.class)
		.option(ChannelOption.TCP_NODELAY, true)
		.handler(new ChannelInitializer<SocketChannel>(){
			@Override
			public void initChannel(SocketChannel ch) throws Exception {
				ChannelPipeline p = ch.pipeline();
				// Each new channel gets its own NettyClientHandler bound to the class, and that
				// handler creates the per-connection event handler when the channel registers.
				p.addLast(new NettyClientHandler(clazz));
				p.addLast("bytesDecoder", new ByteArrayDecoder());
				p.addLast("bytesEncoder", new ByteArrayEncoder());
			}
		});
		connectorMap_.put(clazz, b);
		logger_.logInfo("REGISTER CONNECTOR Finished: {} {} ", connectorMap_.size() ,
				Thread.currentThread().getId());
	}
	
	public ChannelFuture getConnectoin(final Class<? extends SvcEventHandler> clazz, final String url, int port) 
			throws Exception {
		ChannelFuture cf = null;
		Exception error = null;
		try {
			// sync() rethrows a connection failure, leaving cf null and the exception in error.
			cf = connectorMap_.get(clazz).connect(url, port).sync();
			cf.awaitUninterruptibly();
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
		}
		
		// Success needs an active channel; a completed future whose channel is not active is still
		// reported as a failure, carrying the future's cause.
		if (cf != null && cf.channel().isActive()) {
			logger_.logInfo("连接成功: {} {}", url, port);
			return cf;
		} else {
			logger_.logError("连接失败: {} {}", url, port);
			// a failed sync() leaves cf unset, so report the caught exception instead
			throw new Exception(cf != null ? cf.cause() : error);
		}
		
	}
}
