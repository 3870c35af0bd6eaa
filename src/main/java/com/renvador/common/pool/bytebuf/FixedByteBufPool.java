/*
 * Hands out pooled ByteBufs grouped by a length key. The first request for a length creates that
 * length's commons-pool GenericObjectPool. Borrow and return failures are logged rather than
 * thrown.
 */
package com.renvador.common.pool.bytebuf;

import com.renvador.common.logger.SimpleLogger;

import io.netty.buffer.ByteBuf;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * ByteBuf 池：每个长度一个池，池中对象由 ByteBufFactory 创建。
 */
public class FixedByteBufPool {

	private static SimpleLogger logger = new SimpleLogger(FixedByteBufPool.class);

	private static FixedByteBufPool instance_ = new FixedByteBufPool();

	private ConcurrentHashMap<Integer, GenericObjectPool<ByteBuf>> pools_ = new ConcurrentHashMap<Integer, GenericObjectPool<ByteBuf>>();

	public static FixedByteBufPool getInstance() {
		return instance_;
	}

	private GenericObjectPool<ByteBuf> getPool(int len) {
		// computeIfAbsent creates at most one pool per length, even when several threads make the
		// first call at once.
		return pools_.computeIfAbsent(len, k -> {
			GenericObjectPool<ByteBuf> pool = new GenericObjectPool<ByteBuf>(new ByteBufFactory());
			// 借出数量不限，不阻塞调用者
			pool.setMaxActive(-1);
			return pool;
		});
	}

	public ByteBuf borrowObject(int len) {
		try {
			return getPool(len).borrowObject();
		} catch (Exception e) {
			logger.logError("从ByteBuf池借出失败,len={}", len, e);
			// Callers get null on failure and must check for it.
			return null;
		}
	}

	public void returnObject(int len, ByteBuf byteBuf) {
		try {
			getPool(len).returnObject(byteBuf);
		} catch (Exception e) {
			logger.logError("归还ByteBuf到池失败,len={}", len, e);
		}
	}
}
