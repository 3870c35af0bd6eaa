/*
 * Reads a string value through a Jedis connection borrowed from the pool; try-with-resources
 * closes it back to the pool.
 */
package com.renvador.common.redis.client;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Redis 客户端
 */
public class RedisClient {

	private JedisPool pool;

	public RedisClient(JedisPool pool) {
		this.pool = pool;
	}

	public String get(String key) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.get(key);
		}
	}
}
