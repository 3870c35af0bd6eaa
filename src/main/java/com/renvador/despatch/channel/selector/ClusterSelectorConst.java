/*
 * Holds the accepted names of cluster selection algorithms and rejects any other name with a
 * RuntimeException.
 */
package com.renvador.despatch.channel.selector;

import java.util.HashSet;
import java.util.Set;

public class ClusterSelectorConst {

	public static final String NULL_SELECTOR			= "";		// 没有分发算法
	public static final String RANDOM_SELECTOR 			= "RANDOM";			// 抽签，随机的从各个数据发送通道送出
	public static final String SEQUENCE_SELECTOR 		= "SEQUENCE";		// 轮询
	public static final String CONSISTENT_HASH_SELECTOR = "CONSISTENT_HASH"; // 一致性哈希算法，同一个请求总是送往同一个数据发送通道
	
	private static final Set<String> constSet = new HashSet<>();
	static {
		constSet.add(NULL_SELECTOR);
		constSet.add(RANDOM_SELECTOR);
		constSet.add(SEQUENCE_SELECTOR);
		constSet.add(CONSISTENT_HASH_SELECTOR);
	}
	
	/**
	 * Throws, listing the allowed names, when data is not one of them; null is rejected too, since
	 * the set never holds null.
	 */
	public static void checkIsRightData(String data) {
		if(!constSet.contains(data)) {
			throw new RuntimeException("非法数据：" + data + ",数据只能为：" + constSet);
		}	
	}
}
