/*
 * Process-wide singleton that funnels connector registration and connection requests to one
 * NettyClientFactoryImpl under a single lock. Any exception from the delegate is logged with its
 * arguments and rethrown unchanged. Callers register a handler class first, then request
 * connections for that class.
 */
package com.renvador.svc.basic.netty;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcEventHandler;

import io.netty.channel.ChannelFuture;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NettyClientFactory {
	
	SimpleLogger logger_ = new SimpleLogger(getClass()); 
	
	NettyClientFactoryImpl factoryImpl_ = new NettyClientFactoryImpl();
	
	/**
	 * One lock guards both operations, so a registration and a connect never touch the delegate's
	 * unsynchronized HashMap at the same time.
	 */
	private Lock _lock = new ReentrantLock();
	
	/**
	 * Volatile so the double-checked lazy initialization in getInstance hands other threads a
	 * fully constructed instance.
	 */
	private static volatile NettyClientFactory instance_ = null;
	
	public static NettyClientFactory getInstance() {
		if (instance_ == null) {
			synchronized (NettyClientFactory.class) {
				if (instance_ == null)
					instance_ = new NettyClientFactory();
			}
		}
		return instance_;
	}
	
	private NettyClientFactory() {
		logger_.logInfo("create netty client factory {}", Thread.currentThread().getName());
	}
	
	
	public void registerConnector(Class<? extends SvcEventHandler> clazz) {
		
		_lock.lock();
		try {
			factoryImpl_.registerConnector(clazz);
		} catch (Exception e) {
			// Registration failures are logged and rethrown to the caller.
			logger_.logError("注册Connector失败 : {} {}", clazz, e);
			throw e;
		} finally {
			_lock.unlock();
		}
	}
	
	public ChannelFuture getConnectoin(Class<? extends SvcEventHandler> clazz, String url, int port) throws Exception {
		_lock.lock();
		try {
			return factoryImpl_.getConnectoin(clazz, url, port);
		} catch (Exception e) {
			logger_.logError("获取ChannelFuture失败 : {} {} {} {}", clazz, url, port, e);
			throw e;
		} finally {
			_lock.unlock();
		}
	}
	
	
	
}
