/*
 * Writes outgoing byte arrays to a single Netty channel on behalf of an event handler, counting
 * outbound bytes when a statistics object is attached.
 */
package com.renvador.svc.basic.netty;

import com.renvador.svc.basic.SvcEventSender;
import com.renvador.svc.basic.stats.DataflowStats;

import io.netty.channel.Channel;

public class NettyEventSender implements SvcEventSender {
	
	Channel session = null;
	
	/**
	 * 设置用于发送数据的通道
	 */
	public void setIoSession(final Channel session){
		this.session = session;
	}

	/**
	 * 发送对象，未实现
	 */
	@Override
	public void sendObject(final Object data) {
	}

	/**
	 * 发送字节数组，本质是channel write了数据，并记录出流量统计
	 */
	@Override
	public void sendBytes(final byte[] out) {
		if (getStatistics() != null)
			statistics.addOutflow(out.length);
		try {
			// Blocks until the write completes; the pipeline's ByteArrayEncoder turns the byte[]
			// into a buffer. An interrupt is only printed.
			session.writeAndFlush(out).sync();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isActive() {
		// The channel is null until setIoSession runs, and this reports that as inactive.
		if (session != null)
			return session.isActive();
		return false;
	}

	@Override
	public void close() {
		session.close();

	}
	
	private DataflowStats statistics;

	public DataflowStats getStatistics() {
		return statistics;
	}

	public void setStatistics(DataflowStats statistics) {
		this.statistics = statistics;
	}
}
