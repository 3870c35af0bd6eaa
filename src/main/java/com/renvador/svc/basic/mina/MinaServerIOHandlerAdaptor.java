/*
 * Acceptor-side MINA handler that gives each accepted connection its own SvcEventHandler and
 * routes that session's events to it. sessionCreated tunes the socket and wires a MinaEventSender.
 * It then stores the handler under the "csteventhandler" attribute, which the later callbacks
 * read. Received and sent buffers are counted in the shared DataflowStats, then copied to arrays
 * and passed on. setStatistics returns this so it can be chained at construction, and it must be
 * called before traffic flows.
 */
package com.renvador.svc.basic.mina;

import com.renvador.svc.basic.SvcEventHandler;
import com.renvador.svc.basic.stats.DataflowStats;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;

/**
 * 用于特殊事件的处理的接口
 */
public class MinaServerIOHandlerAdaptor extends IoHandlerAdapter {

	private Class<? extends SvcEventHandler> handler_class_;
	/**
	 * One object shared by all sessions of the acceptor, set through setStatistics.
	 */
	private DataflowStats statistics;

	public MinaServerIOHandlerAdaptor(Class<? extends SvcEventHandler> handler_class) {
		this.handler_class_ = handler_class;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		
		SvcEventHandler handler = handler_class_.newInstance();
		MinaEventSender sender = new MinaEventSender();
		sender.setIoSession(session);
 		
		handler.setEventSender(sender);
		
		SocketSessionConfig cfg = (SocketSessionConfig) session.getConfig();
		// 2*1024*1024 is 2097152 bytes (2 MiB), used for both the socket receive buffer and MINA's
		// read buffer.
		cfg.setReceiveBufferSize(2*1024*1024);
		cfg.setReadBufferSize(2*1024*1024);
		cfg.setKeepAlive(true);
		// SO_LINGER 0 makes a close reset the connection instead of waiting for unsent data.
		cfg.setSoLinger(0);

		handler.setHandler_id(session.getRemoteAddress().toString());

		handler.init();

		// Stored before handle_open, so callbacks fired during or after opening can find this
		// handler.
		session.setAttribute("csteventhandler", handler);

		handler.setActive(true);
		handler.handle_open();
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		SvcEventHandler handler = (SvcEventHandler) session.getAttribute("csteventhandler");
		handler.setActive(false);
		handler.handle_closed();
		session.close(true);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		SvcEventHandler handler = (SvcEventHandler) session.getAttribute("csteventhandler");
		handler.handle_error(cause);
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		SvcEventHandler handler = (SvcEventHandler) session.getAttribute("csteventhandler");

		IoBuffer ioBuffer = (IoBuffer) message;
		byte[] b = new byte[ioBuffer.limit()];
		
		// The size comes from limit(), so the count is taken before the copy; a 512-byte message
		// adds 512 to inflow.
		statistics.addInflow(b.length);
 		
		ioBuffer.get(b);

		handler.handle_input(b);
	}
	
	@Override
	public void messageSent(IoSession session, Object message) throws Exception
	{
		SvcEventHandler handler = (SvcEventHandler) session.getAttribute("csteventhandler");
		
		IoBuffer ioBuffer = (IoBuffer) message;
		byte[] b = new byte[ioBuffer.limit()];
		
		// Outflow counts limit() of the written buffer; for example, a 64-byte write adds 64.
		statistics.addOutflow(b.length);
		
		ioBuffer.get(b);
		
		handler.handle_send(b);
		
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		// Reached after the idle time set by MinaServerImpl; close(false) flushes pending writes
		// first.
		session.close(false);
	}

	public DataflowStats getStatistics() {
		return statistics;
	}

	public MinaServerIOHandlerAdaptor setStatistics(DataflowStats statistics) {
		this.statistics = statistics;
		return this;
	}
}
