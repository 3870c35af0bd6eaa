/*
 * Records whether a channel queue is valid and when it last changed. The setters return this so
 * calls can be chained.
 */
package com.renvador.despatch;

public class ChannelQueueState {
	
	private boolean isVaild = true;
	/**
	 * A new state starts valid, stamped with its creation time.
	 */
	private long updateTime = System.currentTimeMillis();
	
	public boolean isVaild() {
		return isVaild;
	}
	public ChannelQueueState setVaild(boolean state) {
		this.isVaild = state;
		return this;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public ChannelQueueState setUpdateTime(long time) {
		this.updateTime = time;
		return this;
	}
}
