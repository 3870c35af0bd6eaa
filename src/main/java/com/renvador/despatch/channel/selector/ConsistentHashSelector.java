/*
 * Maps each key to a channel through a consistent hash ring built over the inherited node list.
 */
package com.renvador.despatch.channel.selector;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.despatch.channel.ClusterSelector;

public class ConsistentHashSelector extends ClusterSelector {

	private static SimpleLogger logger_ = new SimpleLogger(ConsistentHashSelector.class);
	ConsistentHash<String> consistentHash = new ConsistentHash<String>(new ConsistentHash.HashFunction(), 1000, nodes);
	int nodeNum = 0;
	@Override
	public String select(String key) {
		return consistentHash.get(key);
	}
	
	@Override
	public void update(String node) {
		// Compares the list size with the size seen at the last call: larger means node was added,
		// smaller means it was removed, and equal leaves the ring alone.
		if(nodeNum < nodes.size()) {  //增加节点
			logger_.logInfo("增加节点[{}],更新算法", node);
			consistentHash.add(node);
		}else if(nodeNum > nodes.size()) { //移除节点
			logger_.logInfo("移除节点[{}],更新算法", node);
			consistentHash.remove(node);
		}
		nodeNum = nodes.size();
	}

}
