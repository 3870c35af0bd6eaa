/*
 * Carries two separate groups of long counters. ArchiveMonitorMgr.put merges only the buffer group
 * and count. ArchiveMonitorMgr.putOfDBProcessBuff merges only the stored-procedure group. So an
 * entry merged by one of these methods holds zeros in the other group.
 */
package com.renvador.common.archivemonitor;

/**
 * Holds per-thread timing and count totals gathered by ArchiveMonitorMgr. toString prints the five
 * stored-procedure fields, then the four buffer fields and count.
 */
public class ArchiveMonitorMessage {
	/**
	 * count starts at 1, so a fresh message stands for one sample. Merging in
	 * ArchiveMonitorMgr.put adds 1 to the stored count instead of adding the incoming count: an
	 * old count of 3 merged with any message gives 4.
	 */
	private long takeDateBuff, writeDateBuff, testIsFull, write, count = 1;

	/**
	 * Stored-procedure totals. These are summed only by putOfDBProcessBuff and default to 0.
	 */
	private long pushDataDBAmount, pushDataDBSumTime, processAmount,
			processSumTime, saveDatasSumTime;

	public long getTakeDateBuff() {
		return takeDateBuff;
	}

	public void setTakeDateBuff(long takeDateBuff) {
		this.takeDateBuff = takeDateBuff;
	}

	public long getWriteDateBuff() {
		return writeDateBuff;
	}

	public void setWriteDateBuff(long writeDateBuff) {
		this.writeDateBuff = writeDateBuff;
	}

	public long getTestIsFull() {
		return testIsFull;
	}

	public void setTestIsFull(long testIsFull) {
		this.testIsFull = testIsFull;
	}

	public long getWrite() {
		return write;
	}

	public void setWrite(long write) {
		this.write = write;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getPushDataDBAmount() {
		return pushDataDBAmount;
	}

	public void setPushDataDBAmount(long pushDataDBAmount) {
		this.pushDataDBAmount = pushDataDBAmount;
	}

	public long getPushDataDBSumTime() {
		return pushDataDBSumTime;
	}

	public void setPushDataDBSumTime(long pushDataDBSumTime) {
		this.pushDataDBSumTime = pushDataDBSumTime;
	}

	public long getProcessAmount() {
		return processAmount;
	}

	public void setProcessAmount(long processAmount) {
		this.processAmount = processAmount;
	}

	public long getProcessSumTime() {
		return processSumTime;
	}

	public void setProcessSumTime(long processSumTime) {
		this.processSumTime = processSumTime;
	}

	public long getSaveDatasSumTime() {
		return saveDatasSumTime;
	}

	public void setSaveDatasSumTime(long saveDatasSumTime) {
		this.saveDatasSumTime = saveDatasSumTime;
	}

	@Override
	public String toString() {
		return new StringBuilder("ArchiveMonitorMessage [pushDataDBAmount=")
				.append(pushDataDBAmount).append(", pushDataDBSumTime=")
				.append(pushDataDBSumTime).append(", processAmount=")
				.append(processAmount).append(", processSumTime=")
				.append(processSumTime).append(", saveDatasSumTime=")
				.append(saveDatasSumTime).append(", takeDateBuff=")
				.append(takeDateBuff).append(", writeDateBuff=")
				.append(writeDateBuff).append(", testIsFull=")
				.append(testIsFull).append(", write=")
				.append(write).append(", count=")
				.append(count).append("]").toString();
	}
}
