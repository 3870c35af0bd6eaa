/*
 * Hands out channels in round-robin order over the inherited node list, with a cursor that wraps
 * at the cached list length.
 */
package com.renvador.despatch.channel.selector;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.despatch.channel.ClusterSelector;

/// 顺序选择发送通道，即轮询方式
public class SequenceSelector extends ClusterSelector {

	private static SimpleLogger logger_ = new SimpleLogger(SequenceSelector.class);
	private int nextSelectedIdx = 0;
	/**
	 * Node count cached by update; zero makes select return null.
	 */
	private int loopLength = 0;
	
	@Override
	public String select(String key) {
		String selected = null;
		if(loopLength == 0) {
			return selected;
		}
		// Wrap here rather than after incrementing, so a cursor left past the end by a shrunk list
		// restarts at 0; with 3 nodes the picks run 0,1,2,0.
		if(nextSelectedIdx >= loopLength) nextSelectedIdx = 0;
		selected = nodes.get(nextSelectedIdx);
		nextSelectedIdx++;
		return selected;
	}

	@Override
	public void update(String node) {
		loopLength = nodes.size();
		logger_.logInfo("增加（移除）节点[{},]选择因子变更为[{}]", node, loopLength);
	}
	
	public static void main(String[] args) {
		SequenceSelector selector = new SequenceSelector();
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
