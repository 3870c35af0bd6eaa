/*
 * Supplies heap byte buffers to an Apache Commons Pool object pool, resetting their reader and
 * writer indices on borrow, return and destroy.
 */
package com.renvador.common.pool.bytebuf;

import com.renvador.common.logger.SimpleLogger;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.pool.PoolableObjectFactory;

public class ByteBufFactory implements PoolableObjectFactory<ByteBuf>
{
	SimpleLogger logger = new SimpleLogger(this.getClass());

	/**
	 * Counts buffers made by makeObject.
	 */
	AtomicLong createCnt = new AtomicLong(0);

	@Override
	public void activateObject(ByteBuf byteBuf) throws Exception
	{
		byteBuf.clear();
	}

	@Override
	public void destroyObject(ByteBuf byteBuf) throws Exception
	{
		byteBuf.clear();

	}

	@Override
	public ByteBuf makeObject() throws Exception
	{

		this.createCnt.addAndGet(1);

		// Unpooled heap buffer with an initial capacity of 10240 bytes, which can still grow on
		// write.
		return Unpooled.buffer(10240);
	}

	@Override
	public void passivateObject(ByteBuf byteBuf) throws Exception
	{
		byteBuf.clear();
	}

	@Override
	public boolean validateObject(ByteBuf byteBuf)
	{

		// Any buffer passes validation, so the pool never discards one as invalid.
		return true;
	}

}
