/*
 * Appends to and blocking-pops from sharded Redis lists, borrowing a connection for each call and
 * returning it on close.
 */
package com.renvador.common.redis.client;

import java.util.List;

import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/**
 * 分片 Redis 客户端
 */
public class RedisClientShard {

	private ShardedJedisPool pool;

	public RedisClientShard(ShardedJedisPool pool) {
		this.pool = pool;
	}

	/**
	 * 追加到列表尾部
	 */
	public Long rpush(String key, String value) {
		try (ShardedJedis jedis = pool.getResource()) {
			return jedis.rpush(key, value);
		}
	}

	/**
	 * 阻塞地从列表尾部取出一个值
	 */
	public String brpop(String key) {
		try (ShardedJedis jedis = pool.getResource()) {
			// A timeout of 0 waits indefinitely; the reply is [key, value], hence get(1).
			List<String> kv = jedis.brpop(0, key);
			return kv.get(1);
		}
	}
}
