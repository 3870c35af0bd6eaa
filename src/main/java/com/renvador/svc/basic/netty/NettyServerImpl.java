/*
 * Netty TCP server. start(url) parses a port and an optional timeout, and start(port, timeout)
 * binds with one boss thread and a default worker group. Each accepted connection gets read and
 * write timeout handlers, a NettyServerInboundHandler for the configured event handler class that
 * shares the server's statistics, and byte-array codecs. isActive and stop read the bind future,
 * so both need start to have run first.
 */
package com.renvador.svc.basic.netty;

import com.renvador.svc.basic.IPHandler;
import com.renvador.svc.basic.SvcEventHandler;
import com.renvador.svc.basic.SvcServerImpl;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

public class NettyServerImpl extends SvcServerImpl {

	/**
	 * Passed as SO_BACKLOG, so setBacklog only takes effect if called before start.
	 */
	private int BACKLOG = 2048;
	private int PORT = 0;

	private int TIMEOUT = 120;

	ServerBootstrap bootstrap = null;
	ChannelFuture future = null;

	EventLoopGroup bossGroup = null;
	EventLoopGroup workerGroup  = null;

	@Override
	public void start(String url) throws Exception {

		// The second colon-separated part is the port and an optional third is the timeout. For
		// example, "host:9000:60" gives port 9000 and timeout 60, while "host:9000:-1" or
		// "host:9000" gives Integer.MAX_VALUE.
		String[] para = url.split(":");
		int port = 0;
		int timeout = Integer.MAX_VALUE;

		port = Integer.parseInt(para[1]);

		if (para.length == 3) {
			timeout = Integer.parseInt(para[2]);
			if (timeout == -1 ){
				timeout = Integer.MAX_VALUE;
			}
		}

		start(port, timeout);
	}


	public void setBacklog(int backlog) {
		this.BACKLOG = backlog;
	}

	/**
	 * 生成形如 netty#ip:port 的连接地址
	 */
	@Override
	public String generateConnectUrl() throws Exception {
		// Uses PORT as set by start, so before start the url carries port 0.
		return new StringBuilder("netty#").
				append(IPHandler.getIPAddr()).
				append(":").
				append(PORT).
				toString();
	}


	@Override
	public void start(int port, int timeout) throws Exception {

		// Copied to a final local so the channel initializer captures the class as it was at start
		// time.
		final Class<? extends SvcEventHandler> handler_class = handler_class_;

		this.PORT = port;
		this.TIMEOUT = timeout;

		bossGroup = new NioEventLoopGroup(1);
		workerGroup = new NioEventLoopGroup();
		bootstrap = new ServerBootstrap();
		bootstrap.group(bossGroup, workerGroup)
				.channel(NioServerSocketChannel.class)
				.option(ChannelOption.SO_BACKLOG, BACKLOG)
				.option(ChannelOption.SO_TIMEOUT, TIMEOUT)
				.handler(new LoggingHandler(LogLevel.ERROR))
				.childHandler(new ChannelInitializer<SocketChannel>(){
					@Override
					public void initChannel(SocketChannel ch) throws Exception {
						ChannelPipeline p = ch.pipeline();
						// TIMEOUT is read as each channel is initialized and is taken as seconds.
						// A connection idle longer than that raises an exception that reaches the
						// inbound handler's exceptionCaught.
						p.addLast(new ReadTimeoutHandler(TIMEOUT));
						p.addLast(new WriteTimeoutHandler(TIMEOUT));

						// Each connection gets a new inbound handler, and all of them share the
						// server's statistics object.
						p.addLast(new NettyServerInboundHandler(handler_class).setStatistics(NettyServerImpl.this.statistics));
						p.addLast("bytesDecoder", new ByteArrayDecoder());
						p.addLast("bytesEncoder", new ByteArrayEncoder());
					}
				});

		// Blocks until the port is bound, and a bind failure propagates to the caller.
		future = bootstrap.bind(PORT).sync();
	}

	@Override
	public boolean isActive() throws Exception {
		return future.channel().isOpen();
	}

	@Override
	public void stop() {

		try {
			future.channel().close().sync();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally {
			// Both groups are shut down even if waiting for the close is interrupted.
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
		}
	}
}
