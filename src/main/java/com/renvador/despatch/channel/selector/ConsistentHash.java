/*
 * Maps keys to nodes on a hash ring. The constructor adds each given node. add and remove place or
 * clear a node's virtual points. get walks clockwise from the key's hash. All three synchronized
 * methods share one TreeMap, and the same HashFunction hashes both points and keys.
 */
package com.renvador.despatch.channel.selector;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 一致性哈希: 每个节点在有序的环上占 replicas 个虚拟节点, key 落到顺时针方向的第一个虚拟节点。
 */
public class ConsistentHash<T> {

	public static class HashFunction {
		public long hash(Object key) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5")
						.digest(key.toString().getBytes(StandardCharsets.UTF_8));
				long h = 0;
				for (int i = 0; i < 8; i++) {
					// Packs the first 8 MD5 bytes big-endian into the long, so hashes cover the
					// whole signed range and the ring is ordered by signed value.
					h = (h << 8) | (digest[i] & 0xFF);
				}
				return h;
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private final HashFunction hashFunction;
	private final int numberOfReplicas;
	private final SortedMap<Long, T> circle = new TreeMap<Long, T>();

	public ConsistentHash(HashFunction hashFunction, int numberOfReplicas, Collection<T> nodes) {
		this.hashFunction = hashFunction;
		this.numberOfReplicas = numberOfReplicas;
		for (T node : nodes) {
			add(node);
		}
	}

	public synchronized void add(T node) {
		for (int i = 0; i < numberOfReplicas; i++) {
			// A node's points are the hashes of "node#0" up to "node#(replicas-1)"; remove
			// recomputes exactly these keys.
			circle.put(hashFunction.hash(node.toString() + "#" + i), node);
		}
	}

	public synchronized void remove(T node) {
		for (int i = 0; i < numberOfReplicas; i++) {
			circle.remove(hashFunction.hash(node.toString() + "#" + i));
		}
	}

	public synchronized T get(Object key) {
		if (circle.isEmpty()) {
			return null;
		}
		SortedMap<Long, T> tail = circle.tailMap(hashFunction.hash(key));
		Map.Entry<Long, T> first = tail.isEmpty() ? null : tail.entrySet().iterator().next();
		// When no point lies at or above the key's hash, the lookup wraps round to the ring's
		// lowest point.
		return first == null ? circle.get(circle.firstKey()) : first.getValue();
	}
}
