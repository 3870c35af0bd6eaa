/*
 * Returns a uniformly random channel from the inherited node list, and has a demo main that adds
 * clients and prints picks.
 */
package com.renvador.despatch.channel.selector;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.despatch.channel.ClusterSelector;

import java.util.Random;

/// 随机选择发送通道，无论其负载，平均发送消息。
public class RandomSelector extends ClusterSelector {

	private static SimpleLogger logger_ = new SimpleLogger(RandomSelector.class);
	/**
	 * Cached node count, refreshed only by update; select draws from it rather than from
	 * nodes.size().
	 */
	int baseNum = 0;
	Random random = new Random();
	
	@Override
	public String select(String key) {
		// With no nodes recorded, return null, since Random.nextInt(0) would throw.
		if(baseNum == 0) return null;
		int randomIndex = random.nextInt(baseNum);
		return nodes.get(randomIndex);
	}

	@Override
	public void update(String node) {
		baseNum = nodes.size();
		logger_.logInfo("增加（移除）节点[{}],选择因子变更为[{}]", node, baseNum);
	}

	/**
	 * Prints ten picks after each of three, four and five clients are added.
	 */
	public static void main(String[] args) {
		RandomSelector selector = new RandomSelector();
		selector.addClient("CLIENT_1");
		selector.addClient("CLIENT_2");
		selector.addClient("CLIENT_3");
		for(int i=0; i<10; i++) {
			System.out.println(selector.select(""));
		}
		selector.addClient("CLIENT_4");
		for(int i=0; i<10; i++) {
			System.out.println(selector.select(""));
		}
		selector.addClient("CLIENT_5");
		for(int i=0; i<10; i++) {
			System.out.println(selector.select(""));
		}
	}
}
