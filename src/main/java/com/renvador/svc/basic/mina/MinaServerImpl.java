/*
 * TCP server built on a NioSocketAcceptor. start parses "host:port[:timeout]" and configures
 * buffer size, idle time, backlog and socket options. It then binds the port on all local
 * addresses. Each accepted session gets its own handler through MinaServerIOHandlerAdaptor, which
 * shares this server's statistics object. setBacklog and setReadBufSize take effect only if called
 * before start.
 */
package com.renvador.svc.basic.mina;

import com.renvador.svc.basic.SvcServerImpl;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * 实现 tcp 服务监听和创建接口
 */
public class MinaServerImpl extends SvcServerImpl {

	private int BACKLOG = 2048;

	private int READBUFSIZE = 2048;

	private int PORT = 0;
	
	private int TIMEOUT = -1;

	NioSocketAcceptor acceptor = null;

	@Override
	public void start(String url) throws Exception {

		String[] para = url.split(":");
		int port = Integer.parseInt(para[1]);

		int timeout = TIMEOUT;
		
		if (para.length == 3) {
			timeout = Integer.parseInt(para[2]);
		}

		start(port, timeout);
	}

	public void setBacklog(int backlog) {
		this.BACKLOG = backlog;
	}

	public void setReadBufSize(int size) {
		this.READBUFSIZE = size;
	}

	@Override
	public String generateConnectUrl() throws Exception {
		// 根据本机地址生成连接地址
		InetAddress addr = InetAddress.getLocalHost();
		String ip = addr.getHostAddress(); // 获取本机ip

		// PORT is 0 until start has run, so an earlier call yields port 0.
		return "mina#" + ip + ":" + PORT;
	}

	@Override
	public void start(final int port, int timeout) throws Exception {
		this.PORT = port;
		this.TIMEOUT = timeout;
		
		if(TIMEOUT == -1)
		{
			// -1 means no timeout, which is stored as the largest int idle time.
			TIMEOUT = Integer.MAX_VALUE;
		}

		acceptor = new NioSocketAcceptor();
		acceptor.setHandler(new MinaServerIOHandlerAdaptor(handler_class_).setStatistics(this.statistics));
		
		
		acceptor.getSessionConfig().setReadBufferSize(READBUFSIZE);
		// MINA counts idle time and write timeout in seconds.
		acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, TIMEOUT);
		acceptor.setBacklog(BACKLOG);
		acceptor.getSessionConfig().setWriteTimeout(10);
		
		acceptor.getSessionConfig().setKeepAlive(true);
		acceptor.getSessionConfig().setSoLinger(0);

		// An InetSocketAddress built from a port alone binds to the wildcard address.
		acceptor.bind(new InetSocketAddress(PORT));
	}

	@Override
	public boolean isActive() throws Exception {
		return acceptor.isActive();
	}

	@Override
	public void stop() {
		acceptor.dispose();
	}

}
